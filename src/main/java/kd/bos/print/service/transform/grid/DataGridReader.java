/*
 * Turns a data-grid design control into a printable DataGrid: after the shared grid parse it
 * copies paging, statistic, border and merge options, maps each design row type to a row kind, and
 * adds statistic and merge-summary settings to each cell. Fixed rows per page forces auto-height
 * off for the grid and all of its cells.
 */
package kd.bos.print.service.transform.grid;

import java.util.List;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.service.transform.ControlDto;

public class DataGridReader extends AbstractGridReader {

	@Override
	public IReportObject createObject() {
		return new DataGrid();
	}

	@Override
	public IReportObject parseObject(ControlDto controlDto) {
		DataGrid grid = (DataGrid) super.parseObject(controlDto);
		kd.bos.print.api.metedata.control.grid.datagrid.DataGrid dDataGrid = (kd.bos.print.api.metedata.control.grid.datagrid.DataGrid) controlDto.getControl();
		grid.setFixedRowAtPage(dDataGrid.isFixedRowAtPage());
		grid.setFixedRowCount(dDataGrid.getFixedRowCount());
		List<DataGrid> subDataGrids = grid.getSubDataGrids();
		
		// The blank-row flag is applied to the grid and its sub grids together, but is skipped
		// entirely once any sub grid extends to the right; for example, with one sub grid directed
		// down and one right, neither the main grid nor either sub grid gets it.
		if (!CollectionUtils.isEmpty(subDataGrids)) {
			boolean hasHGrid = false;
			for (DataGrid subDataGrid : subDataGrids) {
				if ("right".equals(subDataGrid.getSubGridDirection())) {
					hasHGrid = true;
					break;
				}
			}
			// 没有向右分区的子表格时, 才同步空白行设置
			if (!hasHGrid) {
				grid.setNotBlankRow(dDataGrid.isNotBlankRow());
				for (DataGrid subDataGrid : subDataGrids) {
					subDataGrid.setNotBlankRow(dDataGrid.isNotBlankRow());
				}
			}
		} else {
			grid.setNotBlankRow(dDataGrid.isNotBlankRow());
		}
		
		grid.setNormalRowEveryPage(dDataGrid.isNormalRowEveryPage());
		grid.setStatRowEveryPage(dDataGrid.isStatRowEveryPage());
		grid.setDatasource(dDataGrid.getDataSource());
		grid.setBorderType(dDataGrid.getBorderType());
		grid.setWholeRowPage(dDataGrid.isWholeRowPage());
		grid.setWholeGridPage(dDataGrid.isWholeGridPage());
		grid.setStatWithData(dDataGrid.isStatWithData());
		grid.setHideEmptyMove(dDataGrid.isHideEmptyMove());
		grid.setMergePrint(dDataGrid.isMergePrint());
		// The design control's auto-height value is used only when rows are not fixed per page;
		// otherwise both the grid and every cell get a constant height.
		if (grid.isFixedRowAtPage()) {// 每页固定行数	
			grid.setAutoAdjustHeight(false);
			changeGridAllCellAdjustFalse(grid);
		} else {
			grid.setAutoAdjustHeight(dDataGrid.isAutoAdjustHeight());
		}
		return grid;
	}

	@Override
	protected AbstractRow createRow(AbstractGrid grid, String rowType) {
		// Maps the design row type to the code passed to addRow; Detail and Statistic match
		// case-insensitively, the other types only exactly, and any unmatched type returns null.
		AbstractRow row = null;
		if ("Detail".equalsIgnoreCase(rowType)) {
			row = grid.addRow(2);
		} else if ("Statistic".equalsIgnoreCase(rowType)) {
			row = grid.addRow(6);
		} else if ("extend".equals(rowType)) {
			row = grid.addRow(5);
			row.setExtRow(true);
		} else if("Normal".equals(rowType)) {
			row = grid.addRow(1);
		} else if ("Group".equals(rowType)){
			row = grid.addRow(3);
		}
		return row;
	}

	@Override
	protected void loadCell(AbstractCell cell, LayoutGridCell designCell) {
		super.loadCell(cell, designCell);
		String cellType = designCell.getCellType();// 单元格类型
		DataGridCell gridCell = (DataGridCell) cell;
		kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell dataGridCell = (kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell) designCell;
		// Statistic cells get their stat type and lose auto-height, while the merge-summary flag
		// below is copied for every cell kind.
		if ("Statistic".equalsIgnoreCase(cellType)) {// 汇总单元格
			String statType = dataGridCell.getStatType();
			gridCell.setStatType(statType);
			setCellAdjustFalse(gridCell);
		}
		gridCell.setMergeSummary(dataGridCell.isMergeSummary());
	}
}
