/*
 * Wraps the property value, cast to String, in an ImageField; a null value passes through the cast
 * unchanged.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.service.dataprovider.PropertyObject;

public class PicturePropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        Field field = new ImageField((String)value);
        return field;
    }
}
