// Stand-in for the print engine's report model: the pages read from a template and its print info (paper, margins).
package kd.bos.print.core.model.designer;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;

public class ReportModel {
    private final List<IR1Page> pages = new ArrayList<>();
    private R1PrintInfo r1PrintInfo;
    private boolean hasRichText;
    public void addPage(IR1Page page) { pages.add(page); }
    public List<IR1Page> getPages() { return pages; }
    public R1PrintInfo getR1PrintInfo() { return r1PrintInfo; }
    public void setR1PrintInfo(R1PrintInfo info) { this.r1PrintInfo = info; }
    public boolean isHasRichText() { return hasRichText; }
    public void setHasRichText(boolean hasRichText) { this.hasRichText = hasRichText; }
}
