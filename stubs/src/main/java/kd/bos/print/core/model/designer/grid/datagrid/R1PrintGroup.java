// Stand-in for the print engine's grouping of a data grid: the group field, how rows are grouped, page break per group.
package kd.bos.print.core.model.designer.grid.datagrid;

public class R1PrintGroup {
    private final String groupField;
    private int accordingType;
    private boolean dividePageWhenDifferGroup;
    public R1PrintGroup(String groupField) { this.groupField = groupField; }
    public String getGroupField() { return groupField; }
    public int getAccordingType() { return accordingType; }
    public void setAccordingType(int v) { accordingType = v; }
    public boolean isDividePageWhenDifferGroup() { return dividePageWhenDifferGroup; }
    public void setDividePageWhenDifferGroup(boolean v) { dividePageWhenDifferGroup = v; }
}
