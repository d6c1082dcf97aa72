/*
 * Builds a RichTextObject through the shared control reading, then applies the one rich-text
 * property handled here: height adjusts when overflow is set to wrap lines.
 */
package kd.bos.print.service.transform;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.RichText;
import kd.bos.print.core.model.designer.AbstractTextObject;
import kd.bos.print.core.model.designer.RichTextObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.service.transform.style.StyleCache;

/**
 * 富文本控件转报表富文本对象读取器
 */
public class RichTextReader extends AbstractR1ControlReader {
    @Override
    public IReportObject createObject() {
        return new RichTextObject();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        Control control = dto.getControl();
        RichText textControl = (RichText)control;

        AbstractTextObject textObject = (AbstractTextObject)(super.parseObject(dto));
        // Runs after the base reading, so the overflow rule overrides any adjust-height value set
        // earlier.
        loadTextProp(textObject, textControl, getStyleCache());
        return textObject;
    }

    public static void loadTextProp(ITextSupport support, RichText richTextControl, StyleCache styleCache) {
    	String textOverFlow = richTextControl.getTextOverFlow();
    	// Only the exact value "WrapLine" turns adjustable height on; every other value turns it
    	// off.
    	support.setAdjustHeight(StringUtils.equals("WrapLine",textOverFlow));

    }
}
