/*
 * Converts an integer property into an IntegerField that follows the property's zero-display
 * setting.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.FieldProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.service.dataprovider.PropertyObject;

public class IntegerPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        DynamicProperty property = propObject.getProperty();
        Object value = propObject.getValue();
        // The value is parsed from its string form, so a Long 42 becomes 42. A null value, or one
        // outside int range such as 3000000000, throws.
        Field field = new IntegerField(Integer.parseInt(value.toString()));
        ((IntegerField) field).setShowZero(((FieldProp) property).isZeroShow());
        return field;
    }

}
