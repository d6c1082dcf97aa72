// Stand-in for the platform's multi-language text property: values are OrmLocaleValue (text set as String/LocaleString is converted).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends TextProp {
    public MuliLangTextProp() {
        setPropertyType(OrmLocaleValue.class);
    }

    @Override
    public Object normalize(Object value) {
        if (value == null || value instanceof OrmLocaleValue) {
            return value;
        }
        OrmLocaleValue v = new OrmLocaleValue();
        if (value instanceof LocaleString) {
            v.putAll((LocaleString) value);
        } else {
            v.setLocaleValue(value.toString());
        }
        return v;
    }
}
