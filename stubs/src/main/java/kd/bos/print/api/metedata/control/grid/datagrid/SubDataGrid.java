// Stand-in for a partition of a data grid continuing it below or to the right ("right"); parentGridId = the main grid.
package kd.bos.print.api.metedata.control.grid.datagrid;

public class SubDataGrid extends DataGrid {
    private static final long serialVersionUID = 1L;
    private String parentGridId, subGridDirection;

    public SubDataGrid() { super("SubDataGrid"); }

    public String getParentGridId() { return parentGridId; }
    public void setParentGridId(String v) { this.parentGridId = v; }
    public String getSubGridDirection() { return subGridDirection; }
    public void setSubGridDirection(String v) { this.subGridDirection = v; }
}
