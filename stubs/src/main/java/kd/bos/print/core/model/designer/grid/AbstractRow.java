// Stand-in for the print engine's grid row: row type (NORMAL, DETAIL, GROUP, EXTEND, STATISTIC), height and one cell per column.
package kd.bos.print.core.model.designer.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.designer.common.AbstractElement;

public class AbstractRow extends AbstractElement {
    public static final int NORMAL = 1, DETAIL = 2, GROUP = 3, EXTEND = 5, STATISTIC = 6;
    private final int rowType;
    private int heightLom;
    private boolean extRow;
    private final List<AbstractCell> cells = new ArrayList<>();
    public AbstractRow(int rowType) { this.rowType = rowType; }
    public int getRowType() { return rowType; }
    public int getHeightLom() { return heightLom; }
    public void setHeightLom(int heightLom) { this.heightLom = heightLom; }
    public boolean isExtRow() { return extRow; }
    public void setExtRow(boolean extRow) { this.extRow = extRow; }
    public List<AbstractCell> getCells() { return cells; }
    public AbstractCell getCell(int index) { return index >= 0 && index < cells.size() ? cells.get(index) : null; }
    public int getCellCount() { return cells.size(); }
}
