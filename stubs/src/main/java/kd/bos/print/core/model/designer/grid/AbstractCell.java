// Stand-in for the print engine's grid cell: binding, text settings, and objects placed inside it.
package kd.bos.print.core.model.designer.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;

public class AbstractCell extends AbstractElement implements ITextSupport, IBindFieldSupport, IContainer {
    private final Props props = new Props();
    private final List<IReportObject> children = new ArrayList<>();
    public Props textProps() { return props; }
    public void addChild(IReportObject child) { children.add(child); }
    public List<IReportObject> getChildren() { return children; }
}
