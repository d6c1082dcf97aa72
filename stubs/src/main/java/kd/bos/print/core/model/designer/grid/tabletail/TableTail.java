// Stand-in for the print engine's table tail: a band of objects that follows its parent grid.
package kd.bos.print.core.model.designer.grid.tabletail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.designer.common.AbstractReportObject;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;

public class TableTail extends AbstractReportObject implements IContainer {
    private String type, parentGridId;
    private final List<IReportObject> children = new ArrayList<>();
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getParentGridId() { return parentGridId; }
    public void setParentGridId(String v) { parentGridId = v; }
    public void addChild(IReportObject child) { children.add(child); }
    public List<IReportObject> getChildren() { return children; }
}
