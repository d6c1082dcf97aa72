/*
 * Supplies a TextObject as the target and leaves all property loading to AbstractTextReader;
 * parseObject only narrows the returned type.
 */
package kd.bos.print.service.transform;

import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * 文本控件转报表文本对象读取器
 */
public class TextReader extends AbstractTextReader {

    @Override
    public IReportObject createObject() {
        return new TextObject();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        TextObject textObject = (TextObject)super.parseObject(dto);
        return textObject;
    }



}
