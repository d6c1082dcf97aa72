/*
 * Converts a header or footer control DTO into a FooterObject: the inherited parse fills the
 * shared fields, then the control's type is copied and any child DTOs are parsed into the object.
 */
package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.core.model.designer.FooterObject;
import kd.bos.print.core.model.designer.common.IReportObject;

public class HeaderFooterReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        return new FooterObject();
    }


    @Override
    public IReportObject parseObject(ControlDto controlDto) {
        // The cast requires the inherited parse to return a FooterObject.
        FooterObject footerObject = (FooterObject) super.parseObject(controlDto);

        Control control = controlDto.getControl();
        footerObject.setType(control.getType());
        //解析子控件
        List<ControlDto> children = controlDto.getChildren();
        // A null or empty child list skips parseChildren.
        if (children != null && children.size() > 0) {
            parseChildren(footerObject, children);
        }

        return footerObject;
    }
}
