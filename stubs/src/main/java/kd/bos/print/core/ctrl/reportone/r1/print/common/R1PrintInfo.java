// Stand-in for the print engine's page setup of a report: paper size and name, margins (lom), orientation, paper saving, dynamic paper, page-number type and background image.
package kd.bos.print.core.ctrl.reportone.r1.print.common;

public class R1PrintInfo {
    private int marginTop, marginLeft, marginBottom, marginRight, paperWidth, paperHeight;
    private String orientation = "PORTRAIT", paperName, pageNumType, bgImageUrl;
    private boolean verEconomizePaper, horEconomizePaper, dynamicPaper, showBgImage;

    public int getMarginTop() { return marginTop; }
    public void setMarginTop(int v) { marginTop = v; }
    public int getMarginLeft() { return marginLeft; }
    public void setMarginLeft(int v) { marginLeft = v; }
    public int getMarginBottom() { return marginBottom; }
    public void setMarginBottom(int v) { marginBottom = v; }
    public int getMarginRight() { return marginRight; }
    public void setMarginRight(int v) { marginRight = v; }
    public int getPaperWidth() { return paperWidth; }
    public void setPaperWidth(int v) { paperWidth = v; }
    public int getPaperHeight() { return paperHeight; }
    public void setPaperHeight(int v) { paperHeight = v; }
    /** "PORTRAIT" or "LANDSCAPE". */
    public String getOrientation() { return orientation; }
    public void setOrientation(String v) { orientation = v; }
    public String getPaperName() { return paperName; }
    public void setPaperName(String v) { paperName = v; }
    public String getPageNumType() { return pageNumType; }
    public void setPageNumType(String v) { pageNumType = v; }
    public String getBgImageUrl() { return bgImageUrl; }
    public void setBgImageUrl(String v) { bgImageUrl = v; }
    public boolean isVerEconomizePaper() { return verEconomizePaper; }
    public void setVerEconomizePaper(boolean v) { verEconomizePaper = v; }
    public boolean isHorEconomizePaper() { return horEconomizePaper; }
    public void setHorEconomizePaper(boolean v) { horEconomizePaper = v; }
    public boolean isDynamicPaper() { return dynamicPaper; }
    public void setDynamicPaper(boolean v) { dynamicPaper = v; }
    public boolean isShowBgImage() { return showBgImage; }
    public void setShowBgImage(boolean v) { showBgImage = v; }
}
