/*
 * Parses a partitioned sub grid with the full data grid logic, including its blank-row and
 * fixed-row handling, then records its direction and marks it as a sub grid.
 */
package kd.bos.print.service.transform.grid;

import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.service.transform.ControlDto;

/**
 * 分区表格Reader
 * @see DataGridReader
 *
 */
public class SubDataGridReader extends DataGridReader {

	@Override
	public IReportObject parseObject(ControlDto controlDto) {
		DataGrid grid = (DataGrid) super.parseObject(controlDto);
		kd.bos.print.api.metedata.control.grid.datagrid.DataGrid dDataGrid = (kd.bos.print.api.metedata.control.grid.datagrid.DataGrid) controlDto.getControl();
		// Direction is copied only when the design control is a SubDataGrid; the sub-grid flag is
		// set either way.
		if (dDataGrid instanceof SubDataGrid) {
			SubDataGrid subDataGrid = (SubDataGrid) dDataGrid;	
			String subGridDirection = subDataGrid.getSubGridDirection();
			grid.setSubGridDirection(subGridDirection);
		}
		grid.setSubGrid(true);
		return grid;
	}
	
}
