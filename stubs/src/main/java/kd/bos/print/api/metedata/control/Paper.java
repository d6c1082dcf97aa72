// Stand-in for the print template's paper: size, margins, direction, paper economy, dynamic height, background image.
package kd.bos.print.api.metedata.control;

public class Paper extends BaseControl {
    private static final long serialVersionUID = 1L;
    private Object marginTop, marginLeft, marginBottom, marginRight;
    private String paperDirection, paperType, bgImgRcId;
    private boolean dynamicPaper, verticalEconomize, horizonEconomize, showBgImage;

    public Paper() { super("Paper"); }

    public Object getMarginTop() { return marginTop; }
    public void setMarginTop(Object v) { this.marginTop = v; }
    public Object getMarginLeft() { return marginLeft; }
    public void setMarginLeft(Object v) { this.marginLeft = v; }
    public Object getMarginBottom() { return marginBottom; }
    public void setMarginBottom(Object v) { this.marginBottom = v; }
    public Object getMarginRight() { return marginRight; }
    public void setMarginRight(Object v) { this.marginRight = v; }
    public String getPaperDirection() { return paperDirection; }
    public void setPaperDirection(String v) { this.paperDirection = v; }
    public String getPaperType() { return paperType; }
    public void setPaperType(String v) { this.paperType = v; }
    public String getBgImgRcId() { return bgImgRcId; }
    public void setBgImgRcId(String v) { this.bgImgRcId = v; }
    public boolean isDynamicPaper() { return dynamicPaper; }
    public void setDynamicPaper(boolean v) { this.dynamicPaper = v; }
    public boolean isVerticalEconomize() { return verticalEconomize; }
    public void setVerticalEconomize(boolean v) { this.verticalEconomize = v; }
    public boolean isHorizonEconomize() { return horizonEconomize; }
    public void setHorizonEconomize(boolean v) { this.horizonEconomize = v; }
    public boolean isShowBgImage() { return showBgImage; }
    public void setShowBgImage(boolean v) { this.showBgImage = v; }
}
