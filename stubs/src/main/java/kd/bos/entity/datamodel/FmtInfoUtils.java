// Stand-in for the platform's format info: the main (base) currency's sign and amount/price precision from bd_currency.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.OrmStore;
import kd.bos.orm.query.QFilter;
import kd.bos.platform.Platform;

public final class FmtInfoUtils {
    private FmtInfoUtils() { }

    /** {"cs": currency sign, "ap": amount precision, "pp": price precision} of the main currency. */
    public static Map<String, Object> getMainCurrencyFmt() {
        Map<String, Object> fmt = new HashMap<>();
        fmt.put("cs", "¥");
        fmt.put("ap", 2);
        fmt.put("pp", 2);
        DynamicObject cur = mainCurrency();
        if (cur != null) {
            Object sign = OrmStore.path(cur, "sign");
            Object ap = OrmStore.path(cur, "amtprecision");
            Object pp = OrmStore.path(cur, "priceprecision");
            if (sign != null) fmt.put("cs", sign.toString());
            if (ap instanceof Number) fmt.put("ap", ((Number) ap).intValue());
            if (pp instanceof Number) fmt.put("pp", ((Number) pp).intValue());
        }
        return fmt;
    }

    /** The currency named by system parameter "mainCurrency"/"basecurrency" (id or number), else CNY, else the first one. */
    private static DynamicObject mainCurrency() {
        try {
            JSONObject params = Platform.section("params");
            Object key = params.containsKey("mainCurrency") ? params.get("mainCurrency") : params.get("basecurrency");
            Map<Object, DynamicObject> m = null;
            if (key != null) {
                m = OrmStore.loadMap(OrmStore.type("bd_currency"), new QFilter[] {new QFilter("number", "=", key.toString())}, null, true);
                if (m.isEmpty() && key.toString().matches("\\d+")) m = OrmStore.loadMap(OrmStore.type("bd_currency"), new QFilter[] {new QFilter("id", "=", key)}, null, true);
            }
            if (m == null || m.isEmpty()) m = OrmStore.loadMap(OrmStore.type("bd_currency"), new QFilter[] {new QFilter("number", "=", "CNY")}, null, true);
            if (m.isEmpty()) m = OrmStore.loadMap(OrmStore.type("bd_currency"), null, null, true);
            return m.isEmpty() ? null : m.values().iterator().next();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
