/*
 * Turns a property value into a LongField for printing. The value is taken as a Long directly or
 * parsed from its string form, and the field property's zero-display flag is copied onto the
 * field.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.FieldProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.service.dataprovider.PropertyObject;

public class LongPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        DynamicProperty property = propObject.getProperty();
        Object value = propObject.getValue();
        Long longValue;
        if (value instanceof Long) {
            longValue = (Long) value;
        } else {
            // Any non-Long value goes through its string form, so an Integer 42 or the text "42"
            // both become 42L.
            longValue = Long.valueOf(value.toString());
        }

        Field field = new LongField(longValue);
        ((LongField) field).setShowZero(((FieldProp) property).isZeroShow());
        return field;
    }
}
