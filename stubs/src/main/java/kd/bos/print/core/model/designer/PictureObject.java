// Stand-in for the print engine's picture object: a fixed (uploaded) image or a bound image field; scale 0 = original size, 3 = fit.
package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.AbstractReportObject;

public class PictureObject extends AbstractReportObject implements IBindFieldSupport {
    private int scale;
    private boolean linked;
    private String imageExpression;
    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }
    public boolean isLinked() { return linked; }
    public void setLinked(boolean linked) { this.linked = linked; }
    public String getImageExpression() { return imageExpression; }
    public void setImageExpression(String v) { imageExpression = v; }
}
