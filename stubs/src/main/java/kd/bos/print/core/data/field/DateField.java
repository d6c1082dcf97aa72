// Stand-in for the print engine's date field (display text set by the converters, else yyyy-MM-dd).
package kd.bos.print.core.data.field;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateField extends Field<Date> {
    public DateField(Date value) { super(value); }

    @Override
    protected String formatValue() {
        if (value == null) return "";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        if (getTimeZone() != null) f.setTimeZone(getTimeZone());
        return f.format(value);
    }
}
