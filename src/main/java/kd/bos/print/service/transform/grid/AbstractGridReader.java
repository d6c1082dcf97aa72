/*
 * Turns a layout-grid design control and its child controls into a print grid model. parseObject
 * first lets the superclass build the grid, then walks the children twice: the first pass adds
 * columns, sub data grids and visible table tails, and the second pass loads rows. Rows must come
 * second because loadRow looks up one cell per grid column by column id. Merge settings then
 * become merge blocks. Cells with nested controls, sub grids and tails are handed to readers
 * looked up by control type. Subclasses can override createRow and the load methods.
 */
package kd.bos.print.service.transform.grid;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.api.metedata.control.grid.tabletail.TableTail;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridGroupRow;
import kd.bos.print.core.model.designer.grid.datagrid.R1PrintGroup;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.designer.grid.tabletail.ITableTailModel;
import kd.bos.print.service.transform.AbstractR1ControlReader;
import kd.bos.print.service.transform.ControlDto;
import kd.bos.print.service.transform.TextReader;

public class AbstractGridReader extends AbstractR1ControlReader {

	@Override
	public IReportObject createObject() {
		return new LayoutGrid();
	}

	@Override
	public IReportObject parseObject(ControlDto controlDto) {
		// The cast assumes the superclass result is an AbstractGrid.
		AbstractGrid grid = (AbstractGrid) super.parseObject(controlDto);
		// 所有的Grid转为layoutGrid
		kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid dDataGrid = (kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid) controlDto.getControl();
		List<ControlDto> childs = controlDto.getChildren();

		// First pass. Every column is registered here, before any row is read, so that loadRow can
		// pair each column with a cell.
		for (ControlDto dto : childs) {
			Control control = dto.getControl();
			if (control instanceof SubDataGrid) {
				IReportObject iReportObject = getReader(control.getType()).parseObject(dto);
				// A SubDataGrid child assumes the grid being built is a DataGrid.
				DataGrid dataGrid = (DataGrid) grid;
				dataGrid.addSubDataGrid((DataGrid) iReportObject);
			} else if (control instanceof LayoutGridColumn) {
				loadColumn(grid, (LayoutGridColumn) control);
			} else if (control instanceof TableTail) {
				TableTail cTableTail = (TableTail) control;
				// A hidden tail is not read at all, so the grid keeps no tail for it.
				if (!cTableTail.isHidden()) {
					IReportObject tableTail = getReader(control.getType()).parseObject(dto);
					((ITableTailModel) grid).setTableTail((kd.bos.print.core.model.designer.grid.tabletail.TableTail) tableTail);
				}
			}
		}
		// This is computed once over all siblings before rows are loaded. A Statistic row placed
		// after the detail row still keeps the detail border.
		boolean hasStatRow = hasStatRow(childs);

		for (ControlDto dto : childs) {
			Control control = dto.getControl();
			if (control instanceof LayoutGridRow) {
				LayoutGridRow gridRow = (LayoutGridRow) control;
				String rowType = gridRow.getRowType();
				// 如果没有汇总行,且当前行是明细行,明细行的下边框置空
				if ("Detail".equalsIgnoreCase(rowType) && !hasStatRow) {
					List<ControlDto> cellDto = dto.getChildren();
					for (ControlDto cd : cellDto) {
						LayoutGridCell cell = (LayoutGridCell) cd.getControl();
						// This edits the cached style object for each cell id before loadRow reads
						// it. It assumes a style exists for every detail cell, because sa is used
						// without a null check.
						StyleAttributes sa = getStyleCache().getStyle(cell.getId());
						sa.setBorderLineStyle(Styles.Position.BOTTOM, LineStyle.NULL_LINE);
					}
				}
				loadRow(grid, dto);
			}
		}

		Map<String, Map<String, Integer>> mergeConfig = dDataGrid.getMergeConfig();
		if (!CollectionUtils.isEmpty(mergeConfig)) {
			// 合并选择区域
			Set<Entry<String, Map<String, Integer>>> mergeBlock = mergeConfig.entrySet();
			for (Map.Entry<String, Map<String, Integer>> entry : mergeBlock) {
				String key = entry.getKey();
				Map<String, Integer> config = entry.getValue();
				// All four keys must be present, because unboxing a missing value throws a
				// NullPointerException.
				int rowStart = config.get("rowStart");
				int columnStart = config.get("columnStart");
				int rowLength = config.get("rowLength");
				int columnLength = config.get("columnLength");
				// End indices are inclusive. For example, rowStart 2, rowLength 3, columnStart 1
				// and columnLength 2 give columns 1..2 and rows 2..4. The arguments run column
				// start, column end, row start, row end.
				MergeBlock create = MergeBlock.create(columnStart, columnStart + columnLength - 1, rowStart,
						rowStart + rowLength - 1);
				// Blocks are stored by the merge entry key, so each key yields one block.
				grid.getMergeBlocks().put(key, create);
			}
		}
		return grid;
	}

	/**
	 * Each design column appends a Normal column in child order, with its width converted by
	 * parseToInt.
	 */
	protected void loadColumn(AbstractGrid grid, LayoutGridColumn cColumn) {
		String type = "Normal";
		AbstractColumn column = grid.addColumn();
		column.setColumnType(type);
		loadCommon(column, cColumn);
		column.setWidthLom(parseToInt(cColumn.getColumnWidth()));
	}

	/**
	 * Hide is always reset to false. A style is attached only when the cache holds one for this
	 * id; otherwise the element keeps its own.
	 */
	protected void loadCommon(AbstractElement element, Control control) {
		element.setId(control.getId());
		element.setHide(false);
		StyleAttributes sa = getStyleCache().getStyle(control.getId());
		if (sa != null) {
			element.setStyleAttribute(sa);
		}
	}

	protected void loadRow(AbstractGrid grid, ControlDto dto) {
		Control control = dto.getControl();
		LayoutGridRow cRow = (LayoutGridRow) control;
		AbstractRow row = createRow(grid, cRow.getRowType());
		// Group and detail rows appear only when a subclass's createRow returns those types. Both
		// branches cast the design control to DataGridRow.
		if (row instanceof DataGridGroupRow) {
			// GroupRow
			R1PrintGroup group = new R1PrintGroup(cRow.getBindField());
			// The group is keyed on the row's bind field, and page breaks between groups follow
			// the design row's isPageByGroup setting.
			group.setAccordingType(1);
			group.setDividePageWhenDifferGroup(((DataGridRow) control).isPageByGroup());
			((DataGridGroupRow) row).setGroup(group);
		}
		if (row instanceof DataGridDetailRow) {
			// DetailRow
			((DataGridDetailRow) row).setMergeByField(((DataGridRow) control).getMergeByField());
			((DataGridDetailRow) row).setMergeSummaryField(((DataGridRow) control).getMergeSummaryField());
		}
		loadCommon(row, cRow);
		row.setHeightLom(parseToInt(cRow.getRowHeight()));

		List<ControlDto> cells = dto.getChildren();
		// Cells are keyed by column id. Collectors.toMap throws IllegalStateException if two cells
		// in a row share a column id.
		Map<String, ControlDto> cellMap = cells.stream()
				.collect(Collectors.toMap(item -> ((LayoutGridCell) item.getControl()).getColumnId(), item -> item));
		List<AbstractColumn> columns = grid.getColumns();
		// Cell i of the row pairs with column i of the grid. Every grid column needs a matching
		// design cell, otherwise controlDto is null here.
		for (int i = 0; i < columns.size(); i++) {
			AbstractColumn column = columns.get(i);
			ControlDto controlDto = cellMap.get(column.getId());
			LayoutGridCell designCell = (LayoutGridCell) controlDto.getControl();
			String textOverFlow = designCell.getTextOverFlow();
			AbstractCell cell = row.getCell(i);
			// Only "WrapLine" enables height adjustment; other values leave the cell's current
			// setting unchanged.
			if ("WrapLine".equals(textOverFlow)) {
				cell.setAdjustHeight(true);
			}
			cell.setLineWrapRule(designCell.getLineWrapRule());
			cell.setWordFlex(designCell.isWordFlex());
			loadCell(cell, designCell);
			List<ControlDto> children = controlDto.getChildren();
			// Nested controls inside the cell are read by their own readers and added as children.
			if (children != null && children.size() > 0) {
				loadCellChildren(cell, children);
			}
		}
	}

	/**
	 * The row type is ignored here, and one plain row is appended. Subclasses override this to
	 * create typed rows.
	 */
	protected AbstractRow createRow(AbstractGrid grid, String rowType) {
		AbstractRow row = grid.addRow(1);
		return row;
	}

	/**
	 * Order: id and style first, then the bound value, then text properties from the same style
	 * cache.
	 */
	protected void loadCell(AbstractCell cell, LayoutGridCell designCell) {
		loadCommon(cell, designCell);
		loadCellValue(designCell, cell);
		TextReader.loadTextProp(cell, designCell, getStyleCache());// 基本文本信息

	}

	protected void loadCellChildren(AbstractCell cell, List<ControlDto> childs) {
		for (ControlDto dto : childs) {
			Control control = dto.getControl();
			IReportObject iReportObject = getReader(control.getType()).parseObject(dto);
			cell.addChild(iReportObject);
		}
	}

	/**
	 * A data source that is null, empty or whitespace counts as none. In that case the localized
	 * bind text is stored in bindField as static text instead of a field name.
	 */
	void loadCellValue(LayoutGridCell designCell, AbstractCell cell) {
		String dataSource = designCell.getDataSource();
		cell.setDatasource(dataSource);
		if (StringUtils.isNotBlank(dataSource)) {
			cell.setBindField(designCell.getBindField());
		} else {
			cell.setBindField(designCell.getBindText().getLocaleValue());
		}
	}

	/**
	 * 是否存在汇总行
	 */
	private boolean hasStatRow(List<ControlDto> childs) {
		// The loop stops at the first row whose type matches "Statistic", ignoring case. Non-row
		// children are skipped.
		boolean flag = false;
		for (ControlDto dto : childs) {
			Control control = dto.getControl();
			if (control instanceof LayoutGridRow) {
				LayoutGridRow gridRow = (LayoutGridRow) control;
				String rowType = gridRow.getRowType();
				if ("Statistic".equalsIgnoreCase(rowType)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Clears height adjustment on every cell, which undoes the WrapLine setting from loadRow. Null
	 * rows and null cells are skipped.
	 */
	protected void changeGridAllCellAdjustFalse(AbstractGrid grid) {
		for (int index = 0; index < grid.getRowsCount(); index++) {
			AbstractRow row = grid.getRow(index);
			if (row != null) {
				for (int i = 0; i < row.getCellCount(); i++) {
					AbstractCell cell = row.getCell(i);
					setCellAdjustFalse(cell);
				}
			}
		}
	}

	protected void setCellAdjustFalse(AbstractCell cell) {
		if (cell == null) {
			return;
		}
		cell.setAdjustHeight(false);
	}

}
