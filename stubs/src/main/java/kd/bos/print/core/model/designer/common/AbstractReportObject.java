// Stand-in for the print engine's base of positioned report objects: key, bounds in lom (0.1 mm), print-at-page, hide-move.
package kd.bos.print.core.model.designer.common;

public abstract class AbstractReportObject extends AbstractElement implements IReportObject {
    private String key, printAtPage;
    private int xLom, yLom, widthLom, heightLom;
    private boolean hideMove;
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public int getXLom() { return xLom; }
    public void setXLom(int v) { xLom = v; }
    public int getYLom() { return yLom; }
    public void setYLom(int v) { yLom = v; }
    public int getWidthLom() { return widthLom; }
    public void setWidthLom(int v) { widthLom = v; }
    public int getHeightLom() { return heightLom; }
    public void setHeightLom(int v) { heightLom = v; }
    public String getPrintAtPage() { return printAtPage; }
    public void setPrintAtPage(String v) { printAtPage = v; }
    public boolean isHideMove() { return hideMove; }
    public void setHideMove(boolean v) { hideMove = v; }
}
