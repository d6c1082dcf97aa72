// Stand-in for the platform's object helpers: emptiness of ids and values (null, "", 0, empty collection/array).
package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).toString().trim().isEmpty();
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return o.getClass().isArray() && java.lang.reflect.Array.getLength(o) == 0;
    }
}
