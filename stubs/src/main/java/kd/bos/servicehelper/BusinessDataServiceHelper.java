// Stand-in for the platform's business data service: loads entity objects (with entries, basedata, multi-language text) from H2, optionally through the entity cache.
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.OrmStore;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() { }

    public static DynamicObject newDynamicObject(String entityName) {
        return (DynamicObject) OrmStore.type(entityName).createInstance();
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> m = OrmStore.loadMap(OrmStore.type(entityName), filters, null, false);
        return m.isEmpty() ? null : m.values().iterator().next();
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingleFromCache(pk, OrmStore.type(entityName));
    }

    /**
     * selectProperties is ignored here and the full object is loaded, as it also is in both
     * loadFromCache overloads that take it. The platform loads only the listed properties.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingleFromCache(pk, OrmStore.type(entityName));
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        if (pk == null) return null;
        List<DynamicObject> l = OrmStore.loadCached(type, Collections.singletonList(pk));
        return l.isEmpty() ? null : l.get(0);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> m = loadFromCache(entityName, filters);
        return m.isEmpty() ? null : m.values().iterator().next();
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return OrmStore.loadMap(OrmStore.type(entityName), filters, null, true);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return OrmStore.loadMap(OrmStore.type(entityName), filters, null, true);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return OrmStore.loadMap(OrmStore.type(entityName), filters, orderBy, true);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return pks == null ? new DynamicObject[0] : OrmStore.load(type, java.util.Arrays.asList(pks)).toArray(new DynamicObject[0]);
    }
}
