/*
 * Turns a card-grid design control into a printable CardGrid: the shared grid reader does the base
 * parse, then card options such as data source, spacing, paging and merge settings are copied over
 * from the design control.
 */
package kd.bos.print.service.transform.grid;

import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.cardgrid.CardGrid;
import kd.bos.print.service.transform.ControlDto;

public class CardGridReader extends AbstractGridReader {

	@Override
	public IReportObject createObject() {
		return new CardGrid();
	}

	@Override
	public IReportObject parseObject(ControlDto controlDto) {
		// The cast holds only when the base parse returns a CardGrid, such as the one createObject
		// builds.
		CardGrid grid = (CardGrid) super.parseObject(controlDto);
		kd.bos.print.api.metedata.control.grid.cardgrid.CardGrid cardGrid = (kd.bos.print.api.metedata.control.grid.cardgrid.CardGrid) controlDto.getControl();
		grid.setAutoAdjustHeight(cardGrid.isAutoAdjustHeight());
		grid.setDatasource(cardGrid.getDataSource());
		grid.setSpacing(cardGrid.getSpacing());
		grid.setPagePrint(cardGrid.isPagePrint());
		if (cardGrid.isPagePrint()) {//按行分页, 单元格不自动增高
			changeGridAllCellAdjustFalse(grid);
		}
		
		grid.setPagePrintN(cardGrid.getPagePrintN());
		grid.setWholeRowPage(cardGrid.isWholeRowPage());
		grid.setWholeGridPage(cardGrid.isWholeGridPage());
		grid.setMergePrint(cardGrid.isMergePrint());
		grid.setNotBlankRow(cardGrid.isNotBlankRow());
		return grid;
	}
}
