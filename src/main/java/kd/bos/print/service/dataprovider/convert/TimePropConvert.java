/*
 * Converts a time-of-day property stored as whole seconds into a TimeField. The field keeps the
 * raw seconds, the property's format, a fixed HH:mm:ss text, and a display value formatted with
 * the current user's time format from the internationalization service.
 */
package kd.bos.print.service.dataprovider.convert;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.inte.api.IInteService;
import kd.bos.print.core.ctrl.common.digitalstyle.FormatResult;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.data.field.TimeField;
import kd.bos.print.service.dataprovider.PropertyObject;
import kd.bos.service.ServiceFactory;

public class TimePropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        // The value must be an Integer or null; null and negative values give empty text in both
        // helpers.
        Integer value = (Integer)propObject.getValue();
        TimeField field = new TimeField(getTime(value));
        field.setRealValue(value);
        //时间控件直接取属性对象的format
        field.setFormat(propObject.getFormat());
        field.setDisplayVal(formatTime(value));
        return field;
    }

    /**
     * Example: 3725 seconds gives hour 1, remainder 125, minutes 2, seconds 5, so "01:02:05";
     * hours are not wrapped at 24, so 90000 gives "25:00:00".
     */
    private String getTime(Integer time) {
        if (time == null || time < 0) {
            return "";
        }
        Integer hour = time / 3600;
        time = time % 3600;
        Integer minutes = time / 60;
        Integer second = time % 60;
        String result = (hour < 10 ? "0" : "") + hour + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (second < 10 ? "0" : "") + second;
        return result;
    }

    private String formatTime(Integer time) {
        if (time == null || time < 0) {
            return "";
        }
        String result = getTime(time);
        // The pattern comes from the "timeFormat" entry of the current user's settings and is
        // applied to the HH:mm:ss text, not to the raw seconds.
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        Long userId = RequestContext.get().getCurrUserId();
        Map<String, String> timeFormat = inteService.getTimeFormat(userId);
        FormatResult r = Formats.getFormat(timeFormat.get("timeFormat")).format(new Variant(result));
        result = new TextField(r.toString()).getValue();
        return result;
    }
}
