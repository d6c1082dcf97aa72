// Stand-in for the print engine's group row of a data grid (printed when the group field's value changes).
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.model.designer.grid.AbstractRow;

public class DataGridGroupRow extends AbstractRow {
    private R1PrintGroup group;
    public DataGridGroupRow() { super(GROUP); }
    public R1PrintGroup getGroup() { return group; }
    public void setGroup(R1PrintGroup group) { this.group = group; }
}
