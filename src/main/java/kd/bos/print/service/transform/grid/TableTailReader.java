/*
 * Turns a table-tail design control into a TableTail using the base control reader, copying its
 * type and the id of the grid it belongs to, then parses any child controls into it.
 */
package kd.bos.print.service.transform.grid;

import java.util.List;

import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.tabletail.TableTail;
import kd.bos.print.service.transform.AbstractR1ControlReader;
import kd.bos.print.service.transform.ControlDto;

public class TableTailReader extends AbstractR1ControlReader {

	@Override
	public IReportObject createObject() {
		return new TableTail();
	}
	
	@Override
	public IReportObject parseObject(ControlDto controlDto) {
		TableTail tableTail = (TableTail) super.parseObject(controlDto);
		Control control = controlDto.getControl();
		tableTail.setType(control.getType());
		tableTail.setParentGridId(((kd.bos.print.api.metedata.control.grid.tabletail.TableTail) control).getParentGridId());
		List<ControlDto> children = controlDto.getChildren();
		// Children are parsed only when the list is non-null and has at least one entry, so null
		// or empty lists are skipped.
		if (children != null && children.size() > 0) {
			parseChildren(tableTail, children);
		}
		return tableTail;
	}

}
