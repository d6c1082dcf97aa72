// Stand-in for the print engine's decimal field: value with scale, currency code/symbol, zero display.
package kd.bos.print.core.data.field;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalField extends Field<BigDecimal> {
    private boolean showZero = true;
    private int scale = 2;
    private String code;
    private String symbol;

    public DecimalField(BigDecimal value) { super(value); }

    public boolean isShowZero() { return showZero; }
    public void setShowZero(boolean showZero) { this.showZero = showZero; }
    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getSymbol() { return symbol; }
    public void setSymbol(String symbol) { this.symbol = symbol; }

    @Override
    protected String formatValue() {
        if (value == null || (value.signum() == 0 && !showZero)) return "";
        return value.setScale(Math.max(scale, 0), RoundingMode.HALF_UP).toPlainString();
    }
}
