// Stand-in for the print engine's container of report objects (page, header/footer, table tail, grid cell).
package kd.bos.print.core.model.designer.common;

import java.util.List;

public interface IContainer {
    void addChild(IReportObject child);
    List<IReportObject> getChildren();
}
