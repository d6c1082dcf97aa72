// Stand-in for the platform's dynamic entity type: name, table (alias), ordered properties, primary key, parent type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private String name;
    private String alias;
    private LocaleString displayName;
    private DynamicObjectType parent;
    private DynamicProperty primaryKey;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    @Override
    public String getAlias() { return alias; }

    public void setAlias(String alias) { this.alias = alias; }

    @Override
    public LocaleString getDisplayName() { return displayName == null ? new LocaleString(name) : displayName; }

    public void setDisplayName(LocaleString displayName) { this.displayName = displayName; }

    @Override
    public DynamicObjectType getParent() { return parent; }

    public void setParent(DynamicObjectType parent) { this.parent = parent; }

    @Override
    public DataEntityPropertyCollection getProperties() { return properties; }

    /** The property of that name (exact, then ignoring case), or null. */
    public DynamicProperty getProperty(String name) {
        IDataEntityProperty p = properties.get(name);
        return p instanceof DynamicProperty ? (DynamicProperty) p : null;
    }

    @Override
    public DynamicProperty getPrimaryKey() { return primaryKey; }

    public void setPrimaryKey(DynamicProperty primaryKey) {
        this.primaryKey = primaryKey;
        if (primaryKey != null && !properties.contains(primaryKey)) {
            addProperty(primaryKey);
        }
    }

    /** Adds a property (replacing one of the same name) and makes this type its owner. */
    public <P extends DynamicProperty> P addProperty(P p) {
        IDataEntityProperty old = properties.get(p.getName());
        if (old != null && old.getName().equals(p.getName())) {
            properties.set(properties.indexOf(old), p);
        } else {
            properties.add(p);
        }
        p.setParent(this);
        return p;
    }

    @Override
    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
