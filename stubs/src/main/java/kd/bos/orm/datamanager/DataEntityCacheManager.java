// Stand-in for the ORM's data entity cache: loaded objects kept per table and primary key (per entity type), dropped on change.
package kd.bos.orm.datamanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {
    /** table -> pk -> entity type name -> object. */
    private static final Map<String, Map<String, Map<String, DynamicObject>>> CACHE = new ConcurrentHashMap<>();

    private final String table;

    public DataEntityCacheManager(String tableName) {
        this.table = tableName.toLowerCase();
    }

    public DataEntityCacheManager(IDataEntityType type) {
        this(type.getAlias());
    }

    public DynamicObject get(String typeName, Object pk) {
        Map<String, Map<String, DynamicObject>> m = CACHE.get(table);
        Map<String, DynamicObject> byType = m == null ? null : m.get(String.valueOf(pk));
        return byType == null ? null : byType.get(typeName);
    }

    public void put(String typeName, DynamicObject obj) {
        CACHE.computeIfAbsent(table, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(String.valueOf(obj.getPkValue()), k -> new ConcurrentHashMap<>()).put(typeName, obj);
    }

    /** Drops the objects of these keys; as callers pass keys of rows changed by SQL that may not be the table's pk (e.g. a task id), the whole table goes. */
    public void removeByPrimaryKey(Object... pks) {
        CACHE.remove(table);
    }

    /** Drops everything cached for a table (after saves and deletes). */
    public static void removeTable(String tableName) {
        CACHE.remove(tableName.toLowerCase());
    }

    /** Drops everything cached (the platform starts on a new database). */
    public static void removeAll() {
        CACHE.clear();
    }
}
