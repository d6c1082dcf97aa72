// Stand-in for the platform's save service: inserts or updates entity objects (with entries) in H2, generating missing ids.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.OrmStore;

public final class SaveServiceHelper {
    private SaveServiceHelper() { }

    /** Saves the objects; returns them (with their generated primary keys). */
    public static Object[] save(DynamicObject[] dataEntities) {
        return OrmStore.save(dataEntities);
    }
}
