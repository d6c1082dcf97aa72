// Stand-in for a print card grid: a layout grid repeated per data row, with spacing and per-page options.
package kd.bos.print.api.metedata.control.grid.cardgrid;

import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;

public class CardGrid extends LayoutGrid {
    private static final long serialVersionUID = 1L;
    private int spacing, pagePrintN;
    private boolean pagePrint, mergePrint;

    public CardGrid() { super("CardGrid"); }

    public int getSpacing() { return spacing; }
    public void setSpacing(int v) { this.spacing = v; }
    public int getPagePrintN() { return pagePrintN; }
    public void setPagePrintN(int v) { this.pagePrintN = v; }
    public boolean isPagePrint() { return pagePrint; }
    public void setPagePrint(boolean v) { this.pagePrint = v; }
    public boolean isMergePrint() { return mergePrint; }
    public void setMergePrint(boolean v) { this.mergePrint = v; }
}
