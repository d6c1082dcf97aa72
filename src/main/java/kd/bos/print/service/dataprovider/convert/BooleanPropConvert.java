/*
 * Renders a boolean property as text: the raw value is the value's string form, and the display
 * value is a localized yes or no.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

public class BooleanPropConvert extends BaseConvert {

	@Override
	public Field<String> convertToField(PropertyObject propObject) {
		// A null value becomes "null", and anything Boolean.parseBoolean does not read as true,
		// such as "1", displays as no.
		String value = String.valueOf(propObject.getValue());
		Field<String> field = new TextField(value);
		field.setDisplayVal(
				Boolean.parseBoolean(value) ? ResManager.loadKDString("是","PrintDataHelper_0","bos-print-service"):ResManager.loadKDString("否","PrintDataHelper_1","bos-print-service"));
		return field;
	}
}
