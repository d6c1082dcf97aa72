// Stand-in for a print image control: bound image field ("upload") or a picture resource, display mode, alignment, border.
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.support.IBorderSupport;

public class Image extends BaseDsControl implements IBorderSupport {
    private static final long serialVersionUID = 1L;
    private String displayMode, bindType;
    private LocaleValue<String> horAlignment, verAlignment;
    private LocaleValue<Border> border;

    public Image() { super("Image"); }

    public String getDisplayMode() { return displayMode; }
    public void setDisplayMode(String v) { this.displayMode = v; }
    public String getBindType() { return bindType; }
    public void setBindType(String v) { this.bindType = v; }
    public LocaleValue<String> getHorAlignment() { return horAlignment; }
    public void setHorAlignment(LocaleValue<String> v) { this.horAlignment = v; }
    public LocaleValue<String> getVerAlignment() { return verAlignment; }
    public void setVerAlignment(LocaleValue<String> v) { this.verAlignment = v; }
    @Override
    public LocaleValue<Border> getBorder() { return border; }
    public void setBorder(LocaleValue<Border> v) { this.border = v; }
}
