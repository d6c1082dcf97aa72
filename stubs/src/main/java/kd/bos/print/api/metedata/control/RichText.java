// Stand-in for a print rich-text control: HTML text (bindText) or bound field, overflow, font and border.
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.support.IBorderSupport;

public class RichText extends BaseDsControl implements IBorderSupport {
    private static final long serialVersionUID = 1L;
    private String textOverFlow;
    private LocaleValue<String> fontName;
    private LocaleValue<Border> border;

    public RichText() { super("RichText"); }

    public String getTextOverFlow() { return textOverFlow; }
    public void setTextOverFlow(String v) { this.textOverFlow = v; }
    public LocaleValue<String> getFontName() { return fontName; }
    public void setFontName(LocaleValue<String> v) { this.fontName = v; }
    @Override
    public LocaleValue<Border> getBorder() { return border; }
    public void setBorder(LocaleValue<Border> v) { this.border = v; }
}
