/*
 * Prints a flex property as text, letting FlexValueFormatUtils build the report display value from
 * the current row.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.entity.property.FlexProp;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;

public class FlexPropConvert extends BaseConvert {

	/**
	 * Only the ConvertParam path is overridden here, and it returns without running the shared
	 * privacy step.
	 */
	@Override
	public Field convertToField(ConvertParam context) {
		String displayValue =  FlexValueFormatUtils.getReportDisplayValue(context.getCurObj(), (FlexProp)context.getPropObject().getProperty());
		Field field = new TextField(displayValue);
		return field;
	}
}
