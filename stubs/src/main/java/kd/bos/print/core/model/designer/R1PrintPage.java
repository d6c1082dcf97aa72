// Stand-in for the print engine's designed page: printable area size, style, objects and extended properties.
package kd.bos.print.core.model.designer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.model.designer.common.AbstractReportObject;
import kd.bos.print.core.model.designer.common.IReportObject;

public class R1PrintPage extends AbstractReportObject implements IR1Page {
    private final List<IReportObject> children = new ArrayList<>();
    private final Map<String, Object> ext = new HashMap<>();
    public void addChild(IReportObject child) { children.add(child); }
    public List<IReportObject> getChildren() { return children; }
    public void setExtendProperty(String key, Object value) { ext.put(key, value); }
    public Object getExtendProperty(String key) { return ext.get(key); }
}
