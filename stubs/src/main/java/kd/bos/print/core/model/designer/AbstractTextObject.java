// Stand-in for the print engine's base of text objects: bounds/style plus text settings and binding.
package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.AbstractReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;

public abstract class AbstractTextObject extends AbstractReportObject implements ITextSupport, IBindFieldSupport {
    private final Props props = new Props();
    public Props textProps() { return props; }
}
