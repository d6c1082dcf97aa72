// Stand-in for a print text control: text/field, formats (number, amount, date, time), overflow, anchor, divided chars and style.
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.AnchorField;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.prop.Padding;
import kd.bos.print.api.metedata.control.support.IBorderSupport;

public class Text extends BaseDsControl implements IBorderSupport {
    private static final long serialVersionUID = 1L;
    private String textFormat, dateFormat, timeFormat, textOverFlow, formulaData, anchorText, currencyCode, uppercaseType;
    private int lineWrapRule, divideCharNums, negativeType, precision;
    private boolean wordFlex, ignoreTailZero, ignoreZero, anchor, divideModel, showCurrencySymbol, showCurrencyCode;
    private boolean showPercentage, showRedNegative, thousandSplit, jiaoZheng;
    private AnchorField anchorField;
    private LocaleValue<Border> border;
    private LocaleValue<Padding> padding;
    private LocaleValue<String> verAlignment, horAlignment, fontName, foreColor, backColor;
    private LocaleValue<Object> fontSizeF;
    private LocaleValue<Number> lineSpace;
    private LocaleValue<Boolean> bold, italic, underLine, strike;

    public Text() { super("Text"); }
    protected Text(String type) { super(type); }

    /** Amount in words when an uppercase type ("zh_CN"/"en_US") is chosen. */
    public boolean judgeUppercase() { return uppercaseType != null && !uppercaseType.isBlank() && !"-".equals(uppercaseType); }

    public String getTextFormat() { return textFormat; }
    public void setTextFormat(String v) { this.textFormat = v; }
    public String getDateFormat() { return dateFormat; }
    public void setDateFormat(String v) { this.dateFormat = v; }
    public String getTimeFormat() { return timeFormat; }
    public void setTimeFormat(String v) { this.timeFormat = v; }
    public String getTextOverFlow() { return textOverFlow; }
    public void setTextOverFlow(String v) { this.textOverFlow = v; }
    public String getFormulaData() { return formulaData; }
    public void setFormulaData(String v) { this.formulaData = v; }
    public String getAnchorText() { return anchorText; }
    public void setAnchorText(String v) { this.anchorText = v; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String v) { this.currencyCode = v; }
    public String getUppercaseType() { return uppercaseType; }
    public void setUppercaseType(String v) { this.uppercaseType = v; }
    public int getLineWrapRule() { return lineWrapRule; }
    public void setLineWrapRule(int v) { this.lineWrapRule = v; }
    public int getDivideCharNums() { return divideCharNums; }
    public void setDivideCharNums(int v) { this.divideCharNums = v; }
    public int getNegativeType() { return negativeType; }
    public void setNegativeType(int v) { this.negativeType = v; }
    public int getPrecision() { return precision; }
    public void setPrecision(int v) { this.precision = v; }
    public boolean isWordFlex() { return wordFlex; }
    public void setWordFlex(boolean v) { this.wordFlex = v; }
    public boolean isIgnoreTailZero() { return ignoreTailZero; }
    public void setIgnoreTailZero(boolean v) { this.ignoreTailZero = v; }
    public boolean isIgnoreZero() { return ignoreZero; }
    public void setIgnoreZero(boolean v) { this.ignoreZero = v; }
    public boolean isAnchor() { return anchor; }
    public void setAnchor(boolean v) { this.anchor = v; }
    public boolean isDivideModel() { return divideModel; }
    public void setDivideModel(boolean v) { this.divideModel = v; }
    public boolean isShowCurrencySymbol() { return showCurrencySymbol; }
    public void setShowCurrencySymbol(boolean v) { this.showCurrencySymbol = v; }
    public boolean isShowCurrencyCode() { return showCurrencyCode; }
    public void setShowCurrencyCode(boolean v) { this.showCurrencyCode = v; }
    public boolean isShowPercentage() { return showPercentage; }
    public void setShowPercentage(boolean v) { this.showPercentage = v; }
    public boolean isShowRedNegative() { return showRedNegative; }
    public void setShowRedNegative(boolean v) { this.showRedNegative = v; }
    public boolean isThousandSplit() { return thousandSplit; }
    public void setThousandSplit(boolean v) { this.thousandSplit = v; }
    public boolean isJiaoZheng() { return jiaoZheng; }
    public void setJiaoZheng(boolean v) { this.jiaoZheng = v; }
    public AnchorField getAnchorField() { return anchorField; }
    public void setAnchorField(AnchorField v) { this.anchorField = v; }
    @Override
    public LocaleValue<Border> getBorder() { return border; }
    public void setBorder(LocaleValue<Border> v) { this.border = v; }
    public LocaleValue<Padding> getPadding() { return padding; }
    public void setPadding(LocaleValue<Padding> v) { this.padding = v; }
    public LocaleValue<String> getVerAlignment() { return verAlignment; }
    public void setVerAlignment(LocaleValue<String> v) { this.verAlignment = v; }
    public LocaleValue<String> getHorAlignment() { return horAlignment; }
    public void setHorAlignment(LocaleValue<String> v) { this.horAlignment = v; }
    public LocaleValue<String> getFontName() { return fontName; }
    public void setFontName(LocaleValue<String> v) { this.fontName = v; }
    public LocaleValue<String> getForeColor() { return foreColor; }
    public void setForeColor(LocaleValue<String> v) { this.foreColor = v; }
    public LocaleValue<String> getBackColor() { return backColor; }
    public void setBackColor(LocaleValue<String> v) { this.backColor = v; }
    public LocaleValue<Object> getFontSizeF() { return fontSizeF; }
    public void setFontSizeF(LocaleValue<Object> v) { this.fontSizeF = v; }
    public LocaleValue<Number> getLineSpace() { return lineSpace; }
    public void setLineSpace(LocaleValue<Number> v) { this.lineSpace = v; }
    public LocaleValue<Boolean> getBold() { return bold; }
    public void setBold(LocaleValue<Boolean> v) { this.bold = v; }
    public LocaleValue<Boolean> getItalic() { return italic; }
    public void setItalic(LocaleValue<Boolean> v) { this.italic = v; }
    public LocaleValue<Boolean> getUnderLine() { return underLine; }
    public void setUnderLine(LocaleValue<Boolean> v) { this.underLine = v; }
    public LocaleValue<Boolean> getStrike() { return strike; }
    public void setStrike(LocaleValue<Boolean> v) { this.strike = v; }
}
