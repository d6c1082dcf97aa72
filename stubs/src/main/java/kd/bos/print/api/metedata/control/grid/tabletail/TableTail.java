// Stand-in for the tail band under a grid (parentGridId); controls inside name it as parentId.
package kd.bos.print.api.metedata.control.grid.tabletail;

import kd.bos.print.api.metedata.control.BaseControl;

public class TableTail extends BaseControl {
    private static final long serialVersionUID = 1L;
    private String parentGridId;

    public TableTail() { super("TableTail"); }

    public String getParentGridId() { return parentGridId; }
    public void setParentGridId(String v) { this.parentGridId = v; }
}
