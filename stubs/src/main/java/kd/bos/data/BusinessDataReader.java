// Stand-in for the platform's business data reader: loads entity objects (or ORM beans of class types) from H2 by primary key or filter.
package kd.bos.data;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.OrmStore;
import kd.bos.orm.query.QFilter;

public final class BusinessDataReader {
    private BusinessDataReader() { }

    public static Object[] load(Object[] pkArray, IDataEntityType type) {
        if (pkArray == null || pkArray.length == 0) return new Object[0];
        if (type instanceof DynamicObjectType) return OrmStore.load((DynamicObjectType) type, Arrays.asList(pkArray)).toArray(new DynamicObject[0]);
        return OrmStore.loadBeans(type, Arrays.asList(pkArray)).toArray();
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return OrmStore.loadMap(OrmStore.type(entityName), filters, null, true);
    }
}
