/*
 * Turns a QRCode control into a barcode object: the inherited barcode reading runs first, then the
 * QR-specific settings are applied on top of it.
 */
package kd.bos.print.service.transform;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.QRCode;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * 二维码配置转报表二维码对象读取器
 */
public class QRCodeReader extends BarcodeReader {

	@Override
	public IReportObject parseObject(ControlDto dto) {
		BarcodeObject barcodeObj = (BarcodeObject)super.parseObject(dto);
		BaseControl control = (BaseControl)dto.getControl();
		parseSpecial(barcodeObj, control);
		return barcodeObj;
	}

	@Override
	protected void parseSpecial(BarcodeObject barcodeObj, BaseControl control) {
		QRCode qr = (QRCode)control;

		// Forces the QR type whatever the base barcode reading set.
		barcodeObj.setBarcodeType("QR_CODE");
		// 纠错等级修改，和配置一致
		barcodeObj.setErrorCorrection(qr.getErrorCollect());

		// 自定义二维码内容获取
		barcodeObj.setFormulaData(qr.getFormulaData());

		// Without bound text, the sample text stays as the base reading set it.
		LocaleValue<String> bindText = qr.getBindText();
		if (bindText != null)
			barcodeObj.setSampleTxt(bindText.getLocaleValue());
	}

}
