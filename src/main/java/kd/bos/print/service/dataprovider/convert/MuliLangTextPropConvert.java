/*
 * Converts a multilingual text value into a text field holding the entry for the print context's
 * current language. When the value or that language's entry is missing, it uses NullField instead.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.print.api.PrintContext;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

public class MuliLangTextPropConvert extends BaseConvert {
    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        Field field = null;
        OrmLocaleValue ormLocaleValue = (OrmLocaleValue)value;
        // There is no fallback, so a value with text only for some other language yields
        // NullField.
        if(ormLocaleValue == null || ormLocaleValue.get(PrintContext.get().getLang()) == null){
            field = NullField.get();
        }else{
            field = new TextField(ormLocaleValue.get(PrintContext.get().getLang()));
        }
        return field;
    }
}
