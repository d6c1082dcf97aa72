// Stand-in for the platform's delete service: deletes the matching entity rows (with entries) from H2.
package kd.bos.servicehelper.operation;

import kd.bos.orm.OrmStore;
import kd.bos.orm.query.QFilter;

public final class DeleteServiceHelper {
    private DeleteServiceHelper() { }

    public static int delete(String entityName, QFilter[] filters) {
        return OrmStore.delete(OrmStore.type(entityName), filters);
    }
}
