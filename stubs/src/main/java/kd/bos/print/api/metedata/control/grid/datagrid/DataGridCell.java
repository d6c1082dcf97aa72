// Stand-in for a data grid cell: statistic type (sum, avg, count ...) and merged summary.
package kd.bos.print.api.metedata.control.grid.datagrid;

import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;

public class DataGridCell extends LayoutGridCell {
    private static final long serialVersionUID = 1L;
    private String statType;
    private boolean mergeSummary;

    public DataGridCell() { super("DataGridCell"); }

    public String getStatType() { return statType; }
    public void setStatType(String v) { this.statType = v; }
    public boolean isMergeSummary() { return mergeSummary; }
    public void setMergeSummary(boolean v) { this.mergeSummary = v; }
}
