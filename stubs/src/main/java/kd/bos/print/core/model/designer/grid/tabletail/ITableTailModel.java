// Stand-in for the print engine's grid that can carry a table tail (objects printed right after the grid).
package kd.bos.print.core.model.designer.grid.tabletail;

public interface ITableTailModel {
    void setTableTail(TableTail tableTail);
    TableTail getTableTail();
}
