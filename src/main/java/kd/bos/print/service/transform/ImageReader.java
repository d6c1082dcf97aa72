/*
 * Converts an image control DTO into a PictureObject, mapping its display mode to a scale code
 * and, for uploaded images, linking the picture to the bound field.
 */
package kd.bos.print.service.transform;

import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.designer.common.IReportObject;

public class ImageReader extends  AbstractR1ControlReader{

    @Override
    public IReportObject createObject() {
        return new PictureObject();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        PictureObject picObj = (PictureObject) super.parseObject(dto);
        // The control must be an Image, or the cast throws ClassCastException.
        Image ctrl = (Image) dto.getControl();


        String displayMode =  ctrl.getDisplayMode();
        // Only "original" gives scale 0; any other mode, including null, gives 3.
        if("original".equals(displayMode)){
            picObj.setScale(0);
        }else {
            //图片自适应大小，这个自适应有点不同
                picObj.setScale(3);
        }


        String bindType = ctrl.getBindType();
        // Other bind types, or null, leave linked and the image expression as the base parse set
        // them.
        if ("upload".equals(bindType)) {
            picObj.setLinked(true);
            //图片表达式
            picObj.setImageExpression(ctrl.getBindField());
        }
        return picObj;

    }
}
