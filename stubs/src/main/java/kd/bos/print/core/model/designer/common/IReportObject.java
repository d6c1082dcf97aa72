// Stand-in for the print engine's report object (what a template reader returns): id, key, bounds, style, visibility.
package kd.bos.print.core.model.designer.common;

import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;

public interface IReportObject {
    String getId();
    void setId(String id);
    String getKey();
    void setKey(String key);
    int getXLom();
    void setXLom(int v);
    int getYLom();
    void setYLom(int v);
    int getWidthLom();
    void setWidthLom(int v);
    int getHeightLom();
    void setHeightLom(int v);
    String getPrintAtPage();
    void setPrintAtPage(String v);
    boolean isHide();
    void setHide(boolean hide);
    boolean isHideMove();
    void setHideMove(boolean v);
    StyleAttributes getStyleAttribute();
    void setStyleAttribute(StyleAttributes sa);
}
