// Stand-in for the platform's flex-field service: the flex property ids a basedata record enables, read from the
// record's flex-property field (a multi-basedata/entry collection of ids, a referenced object, or "id1,id2" text).
package kd.bos.flex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FlexService {
    public static List<Long> getBaseUseFlexProperties(String entityNumber, Object baseId, String flexPropertyKey) {
        List<Long> ids = new ArrayList<>();
        if (entityNumber == null || baseId == null || flexPropertyKey == null || flexPropertyKey.isEmpty()) {
            return ids;
        }
        DynamicObject base = BusinessDataServiceHelper.loadSingleFromCache(baseId, entityNumber);
        if (base == null || !base.containsProperty(flexPropertyKey)) {
            return ids;
        }
        collect(base.get(flexPropertyKey), ids);
        return ids;
    }

    private static void collect(Object value, List<Long> ids) {
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")) {
                    collect(((DynamicObject) item).get("fbasedataid"), ids);
                } else {
                    collect(item, ids);
                }
            }
        } else if (value instanceof DynamicObject) {
            collect(((DynamicObject) value).getPkValue(), ids);
        } else if (value instanceof Number) {
            ids.add(((Number) value).longValue());
        } else if (value != null) {
            for (String s : String.valueOf(value).split("[,;\\s]+")) {
                if (s.matches("-?\\d+")) {
                    ids.add(Long.parseLong(s));
                }
            }
        }
    }
}
