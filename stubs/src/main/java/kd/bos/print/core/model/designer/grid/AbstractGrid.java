// Stand-in for the print engine's grid object: columns, rows of cells, merge blocks, table tail and paging flags.
package kd.bos.print.core.model.designer.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.model.designer.common.AbstractReportObject;
import kd.bos.print.core.model.designer.grid.tabletail.ITableTailModel;
import kd.bos.print.core.model.designer.grid.tabletail.TableTail;

public abstract class AbstractGrid extends AbstractReportObject implements ITableTailModel {
    private final List<AbstractColumn> columns = new ArrayList<>();
    private final List<AbstractRow> rows = new ArrayList<>();
    private final Map<String, MergeBlock> mergeBlocks = new LinkedHashMap<>();
    private TableTail tableTail;
    private boolean autoAdjustHeight, wholeRowPage, wholeGridPage, notBlankRow, mergePrint;

    protected AbstractRow createRow(int rowType) { return new AbstractRow(rowType); }
    protected AbstractCell createCell() { return new AbstractCell(); }

    public AbstractColumn addColumn() {
        AbstractColumn c = new AbstractColumn();
        columns.add(c);
        for (AbstractRow r : rows) r.getCells().add(createCell());
        return c;
    }
    public AbstractRow addRow(int rowType) {
        AbstractRow r = createRow(rowType);
        for (int i = 0; i < columns.size(); i++) r.getCells().add(createCell());
        rows.add(r);
        return r;
    }
    public List<AbstractColumn> getColumns() { return columns; }
    public List<AbstractRow> getRows() { return rows; }
    public AbstractRow getRow(int i) { return i >= 0 && i < rows.size() ? rows.get(i) : null; }
    public int getRowsCount() { return rows.size(); }
    public Map<String, MergeBlock> getMergeBlocks() { return mergeBlocks; }
    public TableTail getTableTail() { return tableTail; }
    public void setTableTail(TableTail tableTail) { this.tableTail = tableTail; }
    public boolean isAutoAdjustHeight() { return autoAdjustHeight; }
    public void setAutoAdjustHeight(boolean v) { autoAdjustHeight = v; }
    public boolean isWholeRowPage() { return wholeRowPage; }
    public void setWholeRowPage(boolean v) { wholeRowPage = v; }
    public boolean isWholeGridPage() { return wholeGridPage; }
    public void setWholeGridPage(boolean v) { wholeGridPage = v; }
    public boolean isNotBlankRow() { return notBlankRow; }
    public void setNotBlankRow(boolean v) { notBlankRow = v; }
    public boolean isMergePrint() { return mergePrint; }
    public void setMergePrint(boolean v) { mergePrint = v; }
}
