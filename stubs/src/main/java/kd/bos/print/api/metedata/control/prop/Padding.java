// Stand-in for a text control's padding per side.
package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;

public class Padding implements Serializable {
    private static final long serialVersionUID = 1L;
    private int left, top, right, bottom;

    public int getLeft() { return left; }
    public void setLeft(int left) { this.left = left; }
    public int getTop() { return top; }
    public void setTop(int top) { this.top = top; }
    public int getRight() { return right; }
    public void setRight(int right) { this.right = right; }
    public int getBottom() { return bottom; }
    public void setBottom(int bottom) { this.bottom = bottom; }
}
