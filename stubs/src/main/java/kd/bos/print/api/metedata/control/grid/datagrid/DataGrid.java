// Stand-in for a print data grid: a layout grid over an entry data source with fixed rows, statistics and page options.
package kd.bos.print.api.metedata.control.grid.datagrid;

import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;

public class DataGrid extends LayoutGrid {
    private static final long serialVersionUID = 1L;
    private boolean fixedRowAtPage, normalRowEveryPage, statRowEveryPage, statWithData, hideEmptyMove, mergePrint;
    private int fixedRowCount;
    private String borderType;

    public DataGrid() { super("DataGrid"); }
    protected DataGrid(String type) { super(type); }

    public boolean isFixedRowAtPage() { return fixedRowAtPage; }
    public void setFixedRowAtPage(boolean v) { this.fixedRowAtPage = v; }
    public int getFixedRowCount() { return fixedRowCount; }
    public void setFixedRowCount(int v) { this.fixedRowCount = v; }
    public boolean isNormalRowEveryPage() { return normalRowEveryPage; }
    public void setNormalRowEveryPage(boolean v) { this.normalRowEveryPage = v; }
    public boolean isStatRowEveryPage() { return statRowEveryPage; }
    public void setStatRowEveryPage(boolean v) { this.statRowEveryPage = v; }
    public boolean isStatWithData() { return statWithData; }
    public void setStatWithData(boolean v) { this.statWithData = v; }
    public boolean isHideEmptyMove() { return hideEmptyMove; }
    public void setHideEmptyMove(boolean v) { this.hideEmptyMove = v; }
    public boolean isMergePrint() { return mergePrint; }
    public void setMergePrint(boolean v) { this.mergePrint = v; }
    public String getBorderType() { return borderType; }
    public void setBorderType(String v) { this.borderType = v; }
}
