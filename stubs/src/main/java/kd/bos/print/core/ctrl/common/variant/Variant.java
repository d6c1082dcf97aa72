// Stand-in for the print engine's variant value: wraps a value (string, number, date...) with typed views.
package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;

public class Variant {
    private final Object value;
    public Variant(Object value) { this.value = value; }
    public Object getValue() { return value; }
    public boolean isNull() { return value == null; }
    public boolean isNumeric() { return toBigDecimal() != null; }

    /** The value as a BigDecimal (numbers, numeric strings), else null. */
    public BigDecimal toBigDecimal() {
        if (value instanceof BigDecimal) return (BigDecimal) value;
        if (value instanceof Number) return new BigDecimal(value.toString());
        if (value instanceof String) {
            String s = ((String) value).trim().replace(",", "");
            if (s.isEmpty()) return null;
            try { return new BigDecimal(s); } catch (NumberFormatException e) { return null; }
        }
        return null;
    }

    @Override public String toString() {
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
        return value == null ? "" : value.toString();
    }
}
