// Stand-in for the print engine's line object: a horizontal or vertical line within its bounds.
package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.designer.common.AbstractReportObject;

public class LineObject extends AbstractReportObject {
    private String direction;
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
}
