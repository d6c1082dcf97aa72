// Stand-in for the print engine's card grid: the grid repeated per row of its data source, with spacing and paging.
package kd.bos.print.core.model.designer.grid.cardgrid;

import kd.bos.print.core.model.designer.grid.AbstractGrid;

public class CardGrid extends AbstractGrid {
    private int spacing, pagePrintN;
    private boolean pagePrint;
    public int getSpacing() { return spacing; }
    public void setSpacing(int spacing) { this.spacing = spacing; }
    public boolean isPagePrint() { return pagePrint; }
    public void setPagePrint(boolean v) { pagePrint = v; }
    public int getPagePrintN() { return pagePrintN; }
    public void setPagePrintN(int v) { pagePrintN = v; }
}
