// Stand-in for the platform ORM: counts, queries (full entity objects) and id generation over the H2 entity tables.
package kd.bos.orm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public final class ORM {
    private ORM() { }

    public static ORM create() { return new ORM(); }

    public int count(String algoKey, String entityName, QFilter[] filters) {
        return OrmStore.count(OrmStore.type(entityName), filters);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    /**
     * This stub ignores selectFields and loads every property; the platform's query returns only
     * the selected fields.
     */
    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        DynamicObjectType t = OrmStore.type(entityName);
        List<DynamicObject> objs = OrmStore.load(t, OrmStore.pks(t, filters, orderBys, top));
        DynamicObjectCollection c = new DynamicObjectCollection(t, null);
        c.addAll(objs);
        return c;
    }

    public long genLongId(String entityName) {
        return DB.genLongId(OrmStore.table(OrmStore.type(entityName)));
    }
}
