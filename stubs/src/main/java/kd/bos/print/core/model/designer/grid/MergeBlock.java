// Stand-in for the print engine's merged cell area of a grid: column range left..right, row range top..bottom (inclusive, 0-based).
package kd.bos.print.core.model.designer.grid;

public class MergeBlock {
    private final int left, right, top, bottom;
    public MergeBlock(int left, int right, int top, int bottom) { this.left = left; this.right = right; this.top = top; this.bottom = bottom; }
    public static MergeBlock create(int left, int right, int top, int bottom) { return new MergeBlock(left, right, top, bottom); }
    public int getLeft() { return left; }
    public int getRight() { return right; }
    public int getTop() { return top; }
    public int getBottom() { return bottom; }
    public boolean contains(int row, int col) { return row >= top && row <= bottom && col >= left && col <= right; }
}
