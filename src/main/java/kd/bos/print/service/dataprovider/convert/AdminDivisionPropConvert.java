/*
 * Converts an administrative-division value into a text field holding its full name, looked up
 * through ORMUtil and reformatted, or into the shared null field when no name comes back.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

public class AdminDivisionPropConvert extends BaseConvert {

	
	@Override
	public Field convertToField(PropertyObject propObject) {
		
		// A null value is looked up as the empty string.
		Object fullname = ORMUtil.getAdminDivisionFullName(propObject.getValue() == null ? "" : propObject.getValue().toString());
		
		if(StringUtils.isNotBlank(fullname)){
			// Underscores become slashes, then only the first slash becomes a space; e.g. a_b_c
			// becomes a/b/c and then a b/c.
			String formatValue = fullname.toString().replace('_', '/');  
			formatValue = formatValue.replaceFirst("/", " ");
			return new TextField(formatValue);
		}
		
		
		return NullField.get();
	}
}
