/*
 * Builds a BarcodeObject: the base reader sets geometry and binding, then fixed rendering defaults
 * are applied and parseSpecial copies the barcode's encoding, label, rotation, sample text and
 * formula.
 */
package kd.bos.print.service.transform;

import kd.bos.print.api.metedata.control.Barcode;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.common.IReportObject;

public class BarcodeReader extends AbstractR1ControlReader {


    @Override
    public IReportObject createObject() {
        return new BarcodeObject();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        BarcodeObject barcodeObj = (BarcodeObject) super.parseObject(dto);
        BaseControl control = (BaseControl) dto.getControl();
        // Scale 0, font size 14 and 300 dpi are fixed for every barcode, whatever the control
        // specifies.
        barcodeObj.setScale(0);
        barcodeObj.setBarCodeFontSize(14);
        barcodeObj.setDpi(300);

        int width = parseToInt(control.getWidth());
        // The module width is set to 1 only when the control's width is non-zero; a zero width
        // leaves the default.
        if (width != 0) {
            barcodeObj.setModelWidth((double) 1);
        }
        int height = parseToInt(control.getHeight());
        // Bar height is in lom, so a control height of 30 gives a bar height of 300.
        barcodeObj.setBarHeight(height);
        barcodeObj.setShowSample(false);
        // Protected so a subclass can map a different control type onto the same object. Here the
        // control must be a Barcode.
        this.parseSpecial(barcodeObj, control);
        return barcodeObj;
    }

    protected void parseSpecial(BarcodeObject barcodeObj, BaseControl control) {


        Barcode barcode = (Barcode) control;
        int rotate = barcode.getRotate();
        barcodeObj.setBarcodeType(barcode.getEncodeMode());
        barcodeObj.setShowText(barcode.isShowLabel());
        barcodeObj.setSampleTxt(barcode.getBindText().getLocaleValue());
        barcodeObj.setRotate(rotate);
        barcodeObj.setFormulaData(barcode.getFormulaData());

    }
}
