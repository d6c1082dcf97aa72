// Stand-in for the platform's flex-field formatter: "name:value;..." of the flex value's dimensions (referenced objects by name/number).
package kd.bos.form.flex;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FlexProp;

public class FlexValueFormatUtils {
    public static String getReportDisplayValue(DynamicObject obj, FlexProp prop) {
        if (obj == null || prop == null || !obj.containsProperty(prop.getName())) {
            return "";
        }
        Object value = obj.get(prop.getName());
        if (!(value instanceof DynamicObject)) {
            return value == null ? "" : String.valueOf(value);
        }
        DynamicObject flex = (DynamicObject) value;
        StringBuilder sb = new StringBuilder();
        for (IDataEntityProperty p : flex.getDynamicObjectType().getProperties()) {
            String name = p.getName();
            Object v = flex.get(name);
            if (v == null || "id".equalsIgnoreCase(name) || String.valueOf(v).isEmpty()) {
                continue;
            }
            if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                Object n = ref.containsProperty("name") ? ref.get("name") : null;
                v = n != null ? n : ref.containsProperty("number") ? ref.get("number") : ref.getPkValue();
            }
            sb.append(sb.length() > 0 ? ";" : "").append(name).append(':').append(v);
        }
        return sb.toString();
    }
}
