// Stand-in for the print engine's detail row of a data grid (one printed row per data row), with merge settings.
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.model.designer.grid.AbstractRow;

public class DataGridDetailRow extends AbstractRow {
    private String mergeByField, mergeSummaryField;
    public DataGridDetailRow() { super(DETAIL); }
    public String getMergeByField() { return mergeByField; }
    public void setMergeByField(String v) { mergeByField = v; }
    public String getMergeSummaryField() { return mergeSummaryField; }
    public void setMergeSummaryField(String v) { mergeSummaryField = v; }
}
