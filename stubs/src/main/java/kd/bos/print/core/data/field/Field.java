// Stand-in for the print engine's data field: a typed value with display text, format, time zone and desensitize flag.
package kd.bos.print.core.data.field;

import java.util.TimeZone;

public abstract class Field<T> {
    protected T value;
    private String displayVal;
    private String format;
    private TimeZone timeZone;
    private boolean desensitive;

    protected Field() { }
    protected Field(T value) { this.value = value; }

    public T getValue() { return value; }
    public void setValue(T value) { this.value = value; }
    public String getDisplayVal() { return displayVal; }
    public void setDisplayVal(String displayVal) { this.displayVal = displayVal; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public TimeZone getTimeZone() { return timeZone; }
    public void setTimeZone(TimeZone timeZone) { this.timeZone = timeZone; }
    public boolean isDesensitive() { return desensitive; }
    public void setDesensitive(boolean desensitive) { this.desensitive = desensitive; }

    /** Text to print: the display value when set, else the value formatted by the field type. */
    public String getDisplayText() { return displayVal != null ? displayVal : formatValue(); }

    protected String formatValue() { return value == null ? "" : String.valueOf(value); }

    @Override
    public String toString() { return getDisplayText(); }
}
