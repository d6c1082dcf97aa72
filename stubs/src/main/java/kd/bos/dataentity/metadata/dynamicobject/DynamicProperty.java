// Stand-in for the platform's property of a DynamicObjectType: name, column (alias), display name, value type and default.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Cloneable {
    private String name;
    private String alias;
    private LocaleString displayName;
    private DynamicObjectType parent;
    private Class<?> propertyType = Object.class;
    private Object defaultValue;
    private boolean dbIgnore;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, Class<?> propertyType, Object defaultValue) {
        this.name = name;
        this.propertyType = propertyType;
        this.defaultValue = defaultValue;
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
    public Class<?> getPropertyType() { return propertyType; }

    public void setPropertyType(Class<?> propertyType) { this.propertyType = propertyType; }

    public Object getDefaultValue() { return defaultValue; }

    public void setDefaultValue(Object defaultValue) { this.defaultValue = defaultValue; }

    @Override
    public boolean isDbIgnore() { return dbIgnore; }

    public void setDbIgnore(boolean dbIgnore) { this.dbIgnore = dbIgnore; }

    @Override
    public Object getValue(Object entity) {
        return entity instanceof DynamicObject ? ((DynamicObject) entity).get(this) : null;
    }

    @Override
    public void setValue(Object entity, Object value) {
        if (entity instanceof DynamicObject) {
            ((DynamicObject) entity).set(this, value);
        }
    }

    /** Converts a value being set into this property's stored form (e.g. text into a LocaleString). */
    public Object normalize(Object value) {
        return value;
    }

    /** A copy of this property, not yet owned by a type. */
    public DynamicProperty copy() {
        try {
            DynamicProperty p = (DynamicProperty) super.clone();
            p.parent = null;
            return p;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + name;
    }
}
