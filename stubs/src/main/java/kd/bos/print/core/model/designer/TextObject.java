// Stand-in for the print engine's text object: bound or fixed text, optionally a hyperlink.
package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.designer.common.IAnchorSupport;

public class TextObject extends AbstractTextObject implements IAnchorSupport {
    private boolean anchor;
    private String linkField, linkDs, linkDsType, linkUrl;
    public void setAnchor(boolean anchor) { this.anchor = anchor; }
    public boolean isAnchor() { return anchor; }
    public void setLinkField(String v) { linkField = v; }
    public String getLinkField() { return linkField; }
    public void setLinkDs(String v) { linkDs = v; }
    public String getLinkDs() { return linkDs; }
    public void setLinkDsType(String v) { linkDsType = v; }
    public String getLinkDsType() { return linkDsType; }
    public void setLinkUrl(String v) { linkUrl = v; }
    public String getLinkUrl() { return linkUrl; }
}
