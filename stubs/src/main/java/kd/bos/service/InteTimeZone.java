// Stand-in for the platform's i18n time zone: wraps a java.util.TimeZone and formats dates in it.
package kd.bos.service;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class InteTimeZone {
    private final TimeZone timeZone;

    public InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone == null ? KDDateUtils.getSysTimeZone() : timeZone;
    }

    public static InteTimeZone getSysTimeZone() {
        return new InteTimeZone(KDDateUtils.getSysTimeZone());
    }

    public TimeZone getTimeZone() { return timeZone; }

    public String format(Date date, DateFormat format) {
        if (date == null) {
            return "";
        }
        DateFormat f = (DateFormat) format.clone();
        f.setTimeZone(timeZone);
        return f.format(date);
    }
}
