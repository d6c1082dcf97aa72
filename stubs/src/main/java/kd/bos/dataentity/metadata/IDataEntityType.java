// Stand-in for the platform's entity type contract: name, table (alias), properties, primary key, parent, instances.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    /** The table name. */
    String getAlias();

    LocaleString getDisplayName();

    DataEntityPropertyCollection getProperties();

    IDataEntityProperty getPrimaryKey();

    IDataEntityType getParent();

    /** A new DynamicObject of this type, or a new bean for a class type. */
    Object createInstance();

    default IDataEntityProperty findProperty(String name) {
        return getProperties().get(name);
    }
}
