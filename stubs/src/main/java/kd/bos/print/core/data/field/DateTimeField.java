// Stand-in for the print engine's date-time field (display text set by the converters, else yyyy-MM-dd HH:mm:ss).
package kd.bos.print.core.data.field;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class DateTimeField extends Field<Timestamp> {
    public DateTimeField(Timestamp value) { super(value); }

    @Override
    protected String formatValue() {
        if (value == null) return "";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (getTimeZone() != null) f.setTimeZone(getTimeZone());
        return f.format(value);
    }
}
