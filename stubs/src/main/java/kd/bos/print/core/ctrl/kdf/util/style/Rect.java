// Stand-in for the print engine's inset rectangle (padding): left, top, right, bottom.
package kd.bos.print.core.ctrl.kdf.util.style;

import java.util.Objects;

public class Rect {
    private final double left, top, right, bottom;
    public Rect(double left, double top, double right, double bottom) { this.left = left; this.top = top; this.right = right; this.bottom = bottom; }
    public double getLeft() { return left; }
    public double getTop() { return top; }
    public double getRight() { return right; }
    public double getBottom() { return bottom; }
    @Override public boolean equals(Object o) {
        if (!(o instanceof Rect)) return false;
        Rect r = (Rect) o;
        return r.left == left && r.top == top && r.right == right && r.bottom == bottom;
    }
    @Override public int hashCode() { return Objects.hash(left, top, right, bottom); }
}
