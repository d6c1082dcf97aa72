// Stand-in for the print engine's text display settings (wrap, number/date/amount format, divide, formula); the implementor only supplies its Props holder.
package kd.bos.print.core.model.designer.common;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.model.CurrencyFormat;

public interface ITextSupport {
    class Props {
        boolean adjustHeight, wordFlex, ignoreTailZero, ignoreZero, showPercentage, showRedNegative, thousandSplit, jiaoZheng;
        int lineWrapRule, divideCharNums, nativeType, precision = -1;
        String formulaData;
        DivideModel divideModel;
        String textFormat, format, uppercaseType;
        CurrencyFormat currencyFormat;
    }

    Props textProps();

    default boolean isAdjustHeight() { return textProps().adjustHeight; }
    default void setAdjustHeight(boolean v) { textProps().adjustHeight = v; }
    default int getLineWrapRule() { return textProps().lineWrapRule; }
    default void setLineWrapRule(int v) { textProps().lineWrapRule = v; }
    default boolean isWordFlex() { return textProps().wordFlex; }
    default void setWordFlex(boolean v) { textProps().wordFlex = v; }
    default boolean isIgnoreTailZero() { return textProps().ignoreTailZero; }
    default void setIgnoreTailZero(boolean v) { textProps().ignoreTailZero = v; }
    default boolean isIgnoreZero() { return textProps().ignoreZero; }
    default void setIgnoreZero(boolean v) { textProps().ignoreZero = v; }
    default String getFormulaData() { return textProps().formulaData; }
    default void setFormulaData(String v) { textProps().formulaData = v; }
    default int getDivideCharNums() { return textProps().divideCharNums; }
    default void setDivideCharNums(int v) { textProps().divideCharNums = v; }
    default DivideModel getDivideModel() { return textProps().divideModel; }
    default void setDivideModel(DivideModel v) { textProps().divideModel = v; }
    default String getTextFormat() { return textProps().textFormat; }
    default void setTextFormat(String v) { textProps().textFormat = v; }
    default CurrencyFormat getCurrencyFormat() { return textProps().currencyFormat; }
    default void setCurrencyFormat(CurrencyFormat v) { textProps().currencyFormat = v; }
    default String getUppercaseType() { return textProps().uppercaseType; }
    default void setUppercaseType(String v) { textProps().uppercaseType = v; }
    default boolean isShowPercentage() { return textProps().showPercentage; }
    default void setShowPercentage(boolean v) { textProps().showPercentage = v; }
    default int getNativeType() { return textProps().nativeType; }
    default void setNativeType(int v) { textProps().nativeType = v; }
    default boolean isShowRedNegative() { return textProps().showRedNegative; }
    default void setShowRedNegative(boolean v) { textProps().showRedNegative = v; }
    default String getFormat() { return textProps().format; }
    default void setFormat(String v) { textProps().format = v; }
    default boolean isThousandSplit() { return textProps().thousandSplit; }
    default void setThousandSplit(boolean v) { textProps().thousandSplit = v; }
    default boolean isJiaoZheng() { return textProps().jiaoZheng; }
    default void setJiaoZheng(boolean v) { textProps().jiaoZheng = v; }
    default int getPrecision() { return textProps().precision; }
    default void setPrecision(int v) { textProps().precision = v; }
}
