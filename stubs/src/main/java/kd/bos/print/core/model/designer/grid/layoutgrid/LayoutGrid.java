// Stand-in for the print engine's layout grid: a fixed grid of cells (no data rows).
package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.model.designer.grid.AbstractGrid;

public class LayoutGrid extends AbstractGrid {
}
