// Stand-in for a grid cell: a text in row rowId and column columnId, with its cell type (Normal, Statistic ...).
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.control.Text;

public class LayoutGridCell extends Text {
    private static final long serialVersionUID = 1L;
    private String rowId, columnId, cellType;

    public LayoutGridCell() { super("LayoutGridCell"); }
    protected LayoutGridCell(String type) { super(type); }

    public String getRowId() { return rowId; }
    public void setRowId(String v) { this.rowId = v; }
    public String getColumnId() { return columnId; }
    public void setColumnId(String v) { this.columnId = v; }
    public String getCellType() { return cellType; }
    public void setCellType(String v) { this.cellType = v; }
}
