// Stand-in for a print layout grid: columns, rows and cells as child controls, merged blocks, height and page-break options.
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.support.IBorderSupport;

public class LayoutGrid extends BaseDsControl implements IBorderSupport {
    private static final long serialVersionUID = 1L;
    /** merge block id -> {rowStart, columnStart, rowLength, columnLength} (0-based). */
    private Map<String, Map<String, Integer>> mergeConfig;
    private boolean autoAdjustHeight, wholeRowPage, wholeGridPage, notBlankRow;
    private LocaleValue<Border> border;

    public LayoutGrid() { super("LayoutGrid"); }
    protected LayoutGrid(String type) { super(type); }

    public Map<String, Map<String, Integer>> getMergeConfig() { return mergeConfig; }
    public void setMergeConfig(Map<String, Map<String, Integer>> v) { this.mergeConfig = v; }
    public boolean isAutoAdjustHeight() { return autoAdjustHeight; }
    public void setAutoAdjustHeight(boolean v) { this.autoAdjustHeight = v; }
    public boolean isWholeRowPage() { return wholeRowPage; }
    public void setWholeRowPage(boolean v) { this.wholeRowPage = v; }
    public boolean isWholeGridPage() { return wholeGridPage; }
    public void setWholeGridPage(boolean v) { this.wholeGridPage = v; }
    public boolean isNotBlankRow() { return notBlankRow; }
    public void setNotBlankRow(boolean v) { this.notBlankRow = v; }
    @Override
    public LocaleValue<Border> getBorder() { return border; }
    public void setBorder(LocaleValue<Border> v) { this.border = v; }
}
