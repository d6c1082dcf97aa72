// Stand-in for the print engine's long field (zero printed only when showZero).
package kd.bos.print.core.data.field;

public class LongField extends Field<Long> {
    private boolean showZero = true;

    public LongField(Long value) { super(value); }

    public boolean isShowZero() { return showZero; }
    public void setShowZero(boolean showZero) { this.showZero = showZero; }

    @Override
    protected String formatValue() { return value == null || (value == 0L && !showZero) ? "" : String.valueOf(value); }
}
