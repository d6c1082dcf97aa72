// Stand-in for a grid column: its width; parentId = the grid.
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.control.BaseControl;

public class LayoutGridColumn extends BaseControl {
    private static final long serialVersionUID = 1L;
    private Object columnWidth;

    public LayoutGridColumn() { super("LayoutGridColumn"); }

    public Object getColumnWidth() { return columnWidth; }
    public void setColumnWidth(Object v) { this.columnWidth = v; }
}
