// Stand-in for one border property (color, width or style) per side, plus the inner (divider) value.
package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;

public class BorderProp<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private T left, right, top, bottom, inner;

    public T getLeft() { return left; }
    public void setLeft(T left) { this.left = left; }
    public T getRight() { return right; }
    public void setRight(T right) { this.right = right; }
    public T getTop() { return top; }
    public void setTop(T top) { this.top = top; }
    public T getBottom() { return bottom; }
    public void setBottom(T bottom) { this.bottom = bottom; }
    public T getInner() { return inner; }
    public void setInner(T inner) { this.inner = inner; }
}
