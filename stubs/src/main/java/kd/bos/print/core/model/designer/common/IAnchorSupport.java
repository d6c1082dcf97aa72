// Stand-in for the print engine's hyperlink settings of a text: fixed url or a bound link field.
package kd.bos.print.core.model.designer.common;

public interface IAnchorSupport {
    void setAnchor(boolean anchor);
    boolean isAnchor();
    void setLinkField(String linkField);
    String getLinkField();
    void setLinkDs(String linkDs);
    String getLinkDs();
    void setLinkDsType(String linkDsType);
    String getLinkDsType();
    void setLinkUrl(String linkUrl);
    String getLinkUrl();
}
