// Stand-in for the print engine's amount display settings of a text: uppercase, currency symbol/code.
package kd.bos.print.core.model;

public class CurrencyFormat {
    private boolean uppercase, showCurrency, showCurrencySymbol, showCurrencyCode;
    private String currencyCode;
    public boolean isUppercase() { return uppercase; }
    public void setUppercase(boolean uppercase) { this.uppercase = uppercase; }
    public boolean isShowCurrency() { return showCurrency; }
    public void setShowCurrency(boolean showCurrency) { this.showCurrency = showCurrency; }
    public boolean isShowCurrencySymbol() { return showCurrencySymbol; }
    public void setShowCurrencySymbol(boolean v) { this.showCurrencySymbol = v; }
    public boolean isShowCurrencyCode() { return showCurrencyCode; }
    public void setShowCurrencyCode(boolean v) { this.showCurrencyCode = v; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
}
