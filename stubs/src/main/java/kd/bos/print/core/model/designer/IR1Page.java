// Stand-in for the print engine's page of a report model: a container of report objects with extended properties ("pi": R1PrintInfo).
package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;

public interface IR1Page extends IReportObject, IContainer {
    void setExtendProperty(String key, Object value);
    Object getExtendProperty(String key);
}
