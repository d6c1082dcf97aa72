/*
 * Converts a line control DTO into a LineObject, copying the control's direction after the
 * inherited parse.
 */
package kd.bos.print.service.transform;

import kd.bos.print.api.metedata.control.Line;
import kd.bos.print.core.model.designer.LineObject;
import kd.bos.print.core.model.designer.common.IReportObject;

public class LineReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        return new LineObject();
    }

    @Override
    public IReportObject parseObject(ControlDto controlDto) {
        LineObject lineObject = (LineObject) super.parseObject(controlDto);
        // A control that is not a Line makes this cast throw ClassCastException.
        Line line = (Line) controlDto.getControl();
        lineObject.setDirection(line.getDirection());
        return lineObject;
    }
}
