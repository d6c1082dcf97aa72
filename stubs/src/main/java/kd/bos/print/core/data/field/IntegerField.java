// Stand-in for the print engine's integer field (zero printed only when showZero).
package kd.bos.print.core.data.field;

public class IntegerField extends Field<Integer> {
    private boolean showZero = true;

    public IntegerField(int value) { super(value); }

    public boolean isShowZero() { return showZero; }
    public void setShowZero(boolean showZero) { this.showZero = showZero; }

    @Override
    protected String formatValue() { return value == null || (value == 0 && !showZero) ? "" : String.valueOf(value); }
}
