// Stand-in for the platform's ORM utilities: the full name of an administrative division (bd_admindivision) by id.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.OrmStore;

public final class ORMUtil {
    private ORMUtil() { }

    /** Its "fullname" when stored, else the names from the top division down joined by "_"; "" when unknown. */
    public static Object getAdminDivisionFullName(String id) {
        if (id == null || id.trim().isEmpty()) return "";
        try {
            List<DynamicObject> l = OrmStore.loadCached(OrmStore.type("bd_admindivision"), Collections.singletonList(id.trim()));
            if (l.isEmpty()) return "";
            DynamicObject d = l.get(0);
            String full = text(OrmStore.path(d, "fullname"));
            if (!full.isEmpty()) return full;
            List<String> names = new ArrayList<>();
            for (int i = 0; d != null && i < 10; i++) {
                names.add(0, text(OrmStore.path(d, "name")));
                Object parent = OrmStore.path(d, "parent");
                Object pid = parent instanceof DynamicObject ? ((DynamicObject) parent).getPkValue() : parent;
                List<DynamicObject> pl = pid == null || "0".equals(pid.toString()) ? Collections.emptyList()
                        : OrmStore.loadCached(d.getDynamicObjectType(), Collections.singletonList(pid));
                d = pl.isEmpty() ? null : pl.get(0);
            }
            return String.join("_", names);
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String text(Object v) {
        if (v instanceof LocaleString) v = ((LocaleString) v).getLocaleValue();
        return v == null ? "" : v.toString();
    }
}
