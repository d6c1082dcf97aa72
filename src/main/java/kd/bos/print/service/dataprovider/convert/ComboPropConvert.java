/*
 * Renders a combo property as text: the stored value is the raw text, and the item the ComboProp
 * finds for that name is the display value.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.entity.property.ComboProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

public class ComboPropConvert extends BaseConvert {

	@Override
	public Field<String> convertToField(PropertyObject propObject) {
		ComboProp comboProp = (ComboProp) propObject.getProperty();
		Object value = propObject.getValue();
		
		// A null value becomes the text "null" and is also looked up under that name.
		Field<String> field = new TextField(String.valueOf(value));
		field.setDisplayVal(comboProp.getItemByName(String.valueOf(value)));
		return field;
	}
	 
}
