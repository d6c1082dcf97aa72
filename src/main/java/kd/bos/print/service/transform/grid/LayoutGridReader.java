/*
 * Turns a layout-grid design control into a printable LayoutGrid by running the shared grid parse
 * and then copying only the auto-height, whole-row paging, whole-grid paging and blank-row flags
 * from the design control.
 */
package kd.bos.print.service.transform.grid;

import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.service.transform.ControlDto;

public class LayoutGridReader extends AbstractGridReader {

	@Override
	public IReportObject createObject() {
		return new LayoutGrid();
	}

	@Override
	public IReportObject parseObject(ControlDto controlDto) {

		LayoutGrid grid = (LayoutGrid) super.parseObject(controlDto);
		kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid dLayGrid = (kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid) controlDto.getControl();

		grid.setAutoAdjustHeight(dLayGrid.isAutoAdjustHeight());
		grid.setWholeRowPage(dLayGrid.isWholeRowPage());
		grid.setWholeGridPage(dLayGrid.isWholeGridPage());
		grid.setNotBlankRow(dLayGrid.isNotBlankRow());
		return grid;
	}
}
