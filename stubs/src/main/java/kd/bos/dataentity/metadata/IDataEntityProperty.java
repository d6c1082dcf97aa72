// Stand-in for the platform's property contract: name, column (alias), owner type, value access on DynamicObjects and beans.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    /** The column name (for BasedataProp the column holding the referenced id; for collections the child table). */
    String getAlias();

    LocaleString getDisplayName();

    IDataEntityType getParent();

    Class<?> getPropertyType();

    Object getValue(Object entity);

    void setValue(Object entity, Object value);

    default Object getValueFast(Object entity) {
        return getValue(entity);
    }

    default boolean isDbIgnore() {
        return false;
    }
}
