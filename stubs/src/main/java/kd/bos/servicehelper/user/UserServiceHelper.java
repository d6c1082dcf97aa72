// Stand-in for the platform's user service helper: a user's orgs from the bos_user entity (field "defaultorg";
// main org: field "org"/"mainorg", else the department "dpt" of the first non part-time row of entry "entryentity").
package kd.bos.servicehelper.user;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {
    public static long getUserDefaultOrgID(long userId) {
        return idOf(field(load(userId), "defaultorg"));
    }

    public static long getUserMainOrgId(long userId) {
        DynamicObject user = load(userId);
        long org = idOf(field(user, "mainorg"));
        if (org == 0) {
            org = idOf(field(user, "org"));
        }
        Object rows = field(user, "entryentity");
        if (org == 0 && rows instanceof Iterable) {
            long first = 0;
            for (Object row : (Iterable<?>) rows) {
                if (row instanceof DynamicObject) {
                    long dpt = idOf(field((DynamicObject) row, "dpt"));
                    if (first == 0) {
                        first = dpt;
                    }
                    if (dpt != 0 && !"true".equalsIgnoreCase(String.valueOf(field((DynamicObject) row, "ispartjob")))) {
                        return dpt;
                    }
                }
            }
            org = first;
        }
        return org;
    }

    private static DynamicObject load(long userId) {
        try {
            return BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object field(DynamicObject obj, String name) {
        return obj != null && obj.containsProperty(name) ? obj.get(name) : null;
    }

    private static long idOf(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
