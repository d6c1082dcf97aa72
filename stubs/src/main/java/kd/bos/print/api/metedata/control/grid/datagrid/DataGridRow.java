// Stand-in for a data grid row: group row page break, detail row merge-by and merge-summary fields.
package kd.bos.print.api.metedata.control.grid.datagrid;

import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;

public class DataGridRow extends LayoutGridRow {
    private static final long serialVersionUID = 1L;
    private boolean pageByGroup;
    private String mergeByField, mergeSummaryField;

    public DataGridRow() { super("DataGridRow"); }

    public boolean isPageByGroup() { return pageByGroup; }
    public void setPageByGroup(boolean v) { this.pageByGroup = v; }
    public String getMergeByField() { return mergeByField; }
    public void setMergeByField(String v) { this.mergeByField = v; }
    public String getMergeSummaryField() { return mergeSummaryField; }
    public void setMergeSummaryField(String v) { this.mergeSummaryField = v; }
}
