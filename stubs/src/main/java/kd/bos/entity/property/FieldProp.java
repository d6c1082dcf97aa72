// Stand-in for the platform's simple field property (a column of the entity's table); zeroShow for numbers.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    private boolean zeroShow;

    public FieldProp() {
    }

    protected FieldProp(Class<?> type, Object defaultValue) {
        setPropertyType(type);
        setDefaultValue(defaultValue);
    }

    /** Numbers and characters set on text fields become text; numbers set on number fields take the field's type. */
    @Override
    public Object normalize(Object value) {
        Class<?> t = getPropertyType();
        if (value == null || t.isInstance(value)) {
            return value;
        }
        if (t == String.class && !(value instanceof LocaleString)) {
            return value.toString();
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (t == Long.class) return n.longValue();
            if (t == Integer.class) return n.intValue();
            if (t == BigDecimal.class) return new BigDecimal(n.toString());
        }
        return value;
    }

    public boolean isZeroShow() { return zeroShow; }

    public void setZeroShow(boolean zeroShow) { this.zeroShow = zeroShow; }
}
