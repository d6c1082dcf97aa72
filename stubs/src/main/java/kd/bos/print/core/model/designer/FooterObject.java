// Stand-in for the print engine's page header/footer band: its type and the objects inside it.
package kd.bos.print.core.model.designer;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.designer.common.AbstractReportObject;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;

public class FooterObject extends AbstractReportObject implements IContainer {
    private String type;
    private final List<IReportObject> children = new ArrayList<>();
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void addChild(IReportObject child) { children.add(child); }
    public List<IReportObject> getChildren() { return children; }
}
