// Stand-in for the print engine's data grid cell: a grid cell with its statistic type (sum, count ...) and merge-summary flag.
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.model.designer.grid.AbstractCell;

public class DataGridCell extends AbstractCell {
    private String statType;
    private boolean mergeSummary;
    public String getStatType() { return statType; }
    public void setStatType(String statType) { this.statType = statType; }
    public boolean isMergeSummary() { return mergeSummary; }
    public void setMergeSummary(boolean v) { mergeSummary = v; }
}
