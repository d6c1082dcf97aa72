// Stand-in for the print engine's data grid: rows repeated per entry row of its data source, sub grids, paging flags.
package kd.bos.print.core.model.designer.grid.datagrid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;

public class DataGrid extends AbstractGrid {
    private final List<DataGrid> subDataGrids = new ArrayList<>();
    private String subGridDirection, borderType;
    private boolean subGrid, fixedRowAtPage, normalRowEveryPage, statRowEveryPage, statWithData, hideEmptyMove;
    private int fixedRowCount;

    @Override
    protected AbstractRow createRow(int rowType) {
        if (rowType == AbstractRow.DETAIL) return new DataGridDetailRow();
        if (rowType == AbstractRow.GROUP) return new DataGridGroupRow();
        return super.createRow(rowType);
    }
    @Override
    protected AbstractCell createCell() { return new DataGridCell(); }

    public void addSubDataGrid(DataGrid grid) { subDataGrids.add(grid); }
    public List<DataGrid> getSubDataGrids() { return subDataGrids; }
    public String getSubGridDirection() { return subGridDirection; }
    public void setSubGridDirection(String v) { subGridDirection = v; }
    public boolean isSubGrid() { return subGrid; }
    public void setSubGrid(boolean v) { subGrid = v; }
    public boolean isFixedRowAtPage() { return fixedRowAtPage; }
    public void setFixedRowAtPage(boolean v) { fixedRowAtPage = v; }
    public int getFixedRowCount() { return fixedRowCount; }
    public void setFixedRowCount(int v) { fixedRowCount = v; }
    public boolean isNormalRowEveryPage() { return normalRowEveryPage; }
    public void setNormalRowEveryPage(boolean v) { normalRowEveryPage = v; }
    public boolean isStatRowEveryPage() { return statRowEveryPage; }
    public void setStatRowEveryPage(boolean v) { statRowEveryPage = v; }
    public String getBorderType() { return borderType; }
    public void setBorderType(String v) { borderType = v; }
    public boolean isStatWithData() { return statWithData; }
    public void setStatWithData(boolean v) { statWithData = v; }
    public boolean isHideEmptyMove() { return hideEmptyMove; }
    public void setHideEmptyMove(boolean v) { hideEmptyMove = v; }
}
