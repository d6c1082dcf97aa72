// Stand-in for a grid row: row type (Normal, Detail, Statistic, Group, extend), height, group field; parentId = the grid.
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.control.BaseDsControl;

public class LayoutGridRow extends BaseDsControl {
    private static final long serialVersionUID = 1L;
    private String rowType = "Normal";
    private Object rowHeight;

    public LayoutGridRow() { super("LayoutGridRow"); }
    protected LayoutGridRow(String type) { super(type); }

    public String getRowType() { return rowType; }
    public void setRowType(String v) { this.rowType = v; }
    public Object getRowHeight() { return rowHeight; }
    public void setRowHeight(Object v) { this.rowHeight = v; }
}
