// Stand-in for the print engine's grid column: type and width (lom).
package kd.bos.print.core.model.designer.grid;

import kd.bos.print.core.model.designer.common.AbstractElement;

public class AbstractColumn extends AbstractElement {
    private String columnType;
    private int widthLom;
    public String getColumnType() { return columnType; }
    public void setColumnType(String columnType) { this.columnType = columnType; }
    public int getWidthLom() { return widthLom; }
    public void setWidthLom(int widthLom) { this.widthLom = widthLom; }
}
