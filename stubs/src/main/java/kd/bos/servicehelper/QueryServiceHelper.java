// Stand-in for the platform's query service: flat data sets of entity fields and existence checks over the H2 entity tables.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.OrmStore;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
    private QueryServiceHelper() { }

    /**
     * algoKey is ignored; in the platform it labels the query.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return OrmStore.dataSet(OrmStore.type(entityName), selectFields, filters, orderBy, -1);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return OrmStore.count(OrmStore.type(entityName), filters) > 0;
    }

    public static boolean exists(String entityName, Object pk) {
        DynamicObjectType t = OrmStore.type(entityName);
        return pk != null && OrmStore.count(t, new QFilter[] {new QFilter("id", "=", pk)}) > 0;
    }
}
