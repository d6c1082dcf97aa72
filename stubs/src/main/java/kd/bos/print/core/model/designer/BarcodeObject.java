// Stand-in for the print engine's barcode / QR code object: encoding, sizes, text shown, bound or formula content.
package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.AbstractReportObject;

public class BarcodeObject extends AbstractReportObject implements IBindFieldSupport {
    private int scale, barCodeFontSize, dpi, barHeight, rotate;
    private double modelWidth;
    private boolean showSample, showText;
    private String barcodeType, sampleTxt, errorCorrection;
    private String formulaData;
    public int getScale() { return scale; }
    public void setScale(int v) { scale = v; }
    public int getBarCodeFontSize() { return barCodeFontSize; }
    public void setBarCodeFontSize(int v) { barCodeFontSize = v; }
    public int getDpi() { return dpi; }
    public void setDpi(int v) { dpi = v; }
    public double getModelWidth() { return modelWidth; }
    public void setModelWidth(double v) { modelWidth = v; }
    public int getBarHeight() { return barHeight; }
    public void setBarHeight(int v) { barHeight = v; }
    public boolean isShowSample() { return showSample; }
    public void setShowSample(boolean v) { showSample = v; }
    public String getBarcodeType() { return barcodeType; }
    public void setBarcodeType(String v) { barcodeType = v; }
    public boolean isShowText() { return showText; }
    public void setShowText(boolean v) { showText = v; }
    public String getSampleTxt() { return sampleTxt; }
    public void setSampleTxt(String v) { sampleTxt = v; }
    public int getRotate() { return rotate; }
    public void setRotate(int v) { rotate = v; }
    public String getFormulaData() { return formulaData; }
    public void setFormulaData(String v) { formulaData = v; }
    public String getErrorCorrection() { return errorCorrection; }
    public void setErrorCorrection(String v) { errorCorrection = v; }
}
