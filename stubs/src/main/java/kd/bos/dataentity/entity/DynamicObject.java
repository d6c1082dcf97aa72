// Stand-in for the platform's data entity: property values by name for a DynamicObjectType (dotted paths read through references).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type != null) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (p instanceof ICollectionProperty) {
                    values.put(p.getName(), new DynamicObjectCollection((DynamicObjectType) ((ICollectionProperty) p).getItemType(), this));
                } else if (p instanceof DynamicProperty && ((DynamicProperty) p).getDefaultValue() != null) {
                    values.put(p.getName(), ((DynamicProperty) p).getDefaultValue());
                }
            }
        }
    }

    public DynamicObjectType getDataEntityType() { return type; }

    public DynamicObjectType getDynamicObjectType() { return type; }

    public Object getParent() { return parent; }

    public void setParent(Object parent) { this.parent = parent; }

    public boolean containsProperty(String name) {
        return type != null && type.getProperty(name) != null;
    }

    /** The value of a property; "a.b" reads b of the object in a. Unknown names give null. */
    public Object get(String name) {
        // In this stub, a name the type lacks gives null. The platform's DynamicObject instead
        // throws for a property that is not in its type.
        DynamicProperty p = type == null ? null : type.getProperty(name);
        if (p != null) {
            return values.get(p.getName());
        }
        if (type == null) {
            return values.get(name);
        }
        int dot = name == null ? -1 : name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
        }
        return null;
    }

    public Object get(IDataEntityProperty p) { return values.get(p.getName()); }

    public void set(String name, Object value) {
        DynamicProperty p = type == null ? null : type.getProperty(name);
        if (p != null) {
            values.put(p.getName(), p.normalize(value));
            return;
        }
        if (type == null) {
            values.put(name, value);
            return;
        }
        int dot = name == null ? -1 : name.indexOf('.');
        if (dot > 0 && get(name.substring(0, dot)) instanceof DynamicObject) {
            ((DynamicObject) get(name.substring(0, dot))).set(name.substring(dot + 1), value);
            return;
        }
        throw new IllegalArgumentException("property " + name + " does not exist in " + type.getName());
    }

    public void set(IDataEntityProperty p, Object value) {
        values.put(p.getName(), p instanceof DynamicProperty ? ((DynamicProperty) p).normalize(value) : value);
    }

    public Object getPkValue() {
        IDataEntityProperty pk = type == null ? null : type.getPrimaryKey();
        return pk == null ? values.get("id") : values.get(pk.getName());
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk == null ? null : pk.toString();
        }
        return v.toString();
    }

    public long getLong(String name) { return toLong(get(name)); }

    public int getInt(String name) { return (int) toLong(get(name)); }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v == null ? "" : v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) v);
        }
        if (v instanceof LocalDate) {
            return Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        return v instanceof Date ? (Date) v : null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicProperty p = type == null ? null : type.getProperty(name);
        DynamicObjectCollection c = new DynamicObjectCollection(p instanceof ICollectionProperty
                ? (DynamicObjectType) ((ICollectionProperty) p).getItemType() : null, this);
        if (p != null) {
            values.put(p.getName(), c);
        }
        return c;
    }

    private static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    @Override
    public String toString() {
        return (type == null ? "DynamicObject" : type.getName()) + values;
    }
}
