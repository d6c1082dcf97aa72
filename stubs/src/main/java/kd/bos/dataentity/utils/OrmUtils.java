// Stand-in for the platform's ORM helpers: getDataEntityType(beanClass) describes a bean class as an entity type (table from its static TABLE constant or class name, getter/setter pairs as properties with column "f" + lower-case name, primary key "id", properties without a column dbIgnore).
package kd.bos.dataentity.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.platform.Platform;

public class OrmUtils {
    /** Tables of the module's bean classes by simple class name; others map to "t_" + lower-case simple name. */
    private static final Map<String, String> TABLES = Map.of(
            "DesignMetadata", "t_svc_printmeta", "DesignMetadataL", "t_svc_printmeta_l",
            "LibraryDesignMetadata", "t_svc_printtpl", "LibraryDesignMetadataL", "t_svc_printtpl_l",
            "DesignFormMeta", "t_meta_formdesign");

    /**
     * This stub builds the type from the bean's public getter/setter pairs, a table-name table and
     * the columns the database reports. The platform instead reads the ORM annotations on the bean
     * class.
     */
    public static IDataEntityType getDataEntityType(Class<?> beanClass) {
        return new BeanType(beanClass);
    }

    /** A bean class as an entity type. */
    public static class BeanType implements IDataEntityType {
        private final Class<?> beanClass;
        private final String table;
        private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        private IDataEntityProperty primaryKey;

        BeanType(Class<?> beanClass) {
            this.beanClass = beanClass;
            this.table = tableOf(beanClass);
            Set<String> columns = columns(table);
            for (Method g : beanClass.getMethods()) {
                String n = g.getName();
                int skip = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
                if (skip == 0 || n.length() == skip || g.getParameterCount() != 0 || Modifier.isStatic(g.getModifiers())
                        || g.getDeclaringClass() == Object.class) {
                    continue;
                }
                Method s;
                try {
                    s = beanClass.getMethod("set" + n.substring(skip), g.getReturnType());
                } catch (NoSuchMethodException e) {
                    continue;
                }
                String name = Character.toLowerCase(n.charAt(skip)) + n.substring(skip + 1);
                String col = "f" + name.toLowerCase(Locale.ROOT);
                if ("fformid".equals(col) && !columns.contains(col)) {
                    col = "fbillformid";
                }
                BeanProperty p = new BeanProperty(this, name, col, g, s, !columns.isEmpty() && !columns.contains(col));
                properties.add(p);
            }
            primaryKey = properties.get("id");
            if (primaryKey == null) {
                primaryKey = properties.get("pkId");
            }
        }

        private static String tableOf(Class<?> c) {
            try {
                Object t = c.getField("TABLE").get(null);
                if (t instanceof String) {
                    return (String) t;
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // no TABLE constant
            }
            return TABLES.getOrDefault(c.getSimpleName(), "t_" + c.getSimpleName().toLowerCase(Locale.ROOT));
        }

        @Override
        public String getName() { return beanClass.getSimpleName(); }

        @Override
        public String getAlias() { return table; }

        @Override
        public LocaleString getDisplayName() { return new LocaleString(getName()); }

        @Override
        public DataEntityPropertyCollection getProperties() { return properties; }

        @Override
        public IDataEntityProperty getPrimaryKey() { return primaryKey; }

        @Override
        public IDataEntityType getParent() { return null; }

        @Override
        public Object createInstance() {
            try {
                return beanClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + beanClass.getName(), e);
            }
        }

        private static Set<String> columns(String table) {
            Set<String> cols = new HashSet<>();
            try (Connection con = Platform.connection();
                 PreparedStatement ps = con.prepareStatement("SELECT column_name FROM information_schema.columns WHERE LOWER(table_name) = ?")) {
                ps.setString(1, table.toLowerCase(Locale.ROOT));
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        cols.add(rs.getString(1).toLowerCase(Locale.ROOT));
                    }
                }
            } catch (Exception e) {
                // no database yet: every property counts as a column
            }
            return cols;
        }
    }

    /** A getter/setter pair of a bean as a property; works on beans and on DynamicObjects. */
    public static class BeanProperty implements IDataEntityProperty {
        private final BeanType parent;
        private final String name;
        private final String alias;
        private final Method getter;
        private final Method setter;
        private final boolean dbIgnore;

        BeanProperty(BeanType parent, String name, String alias, Method getter, Method setter, boolean dbIgnore) {
            this.parent = parent;
            this.name = name;
            this.alias = alias;
            this.getter = getter;
            this.setter = setter;
            this.dbIgnore = dbIgnore;
        }

        @Override
        public String getName() { return name; }

        @Override
        public String getAlias() { return alias; }

        @Override
        public LocaleString getDisplayName() { return new LocaleString(name); }

        @Override
        public IDataEntityType getParent() { return parent; }

        @Override
        public Class<?> getPropertyType() { return getter.getReturnType(); }

        @Override
        public boolean isDbIgnore() { return dbIgnore; }

        @Override
        public Object getValue(Object entity) {
            if (entity instanceof DynamicObject) {
                return ((DynamicObject) entity).get(name);
            }
            try {
                return getter.invoke(entity);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void setValue(Object entity, Object value) {
            if (entity instanceof DynamicObject) {
                ((DynamicObject) entity).set(name, value);
                return;
            }
            try {
                setter.invoke(entity, convert(value, getter.getReturnType()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Object convert(Object v, Class<?> t) {
            if (v == null) {
                return t.isPrimitive() ? (t == boolean.class ? Boolean.FALSE : t == char.class ? (Object) '\0' : convert(0, t)) : null;
            }
            if (t.isInstance(v)) {
                return v;
            }
            if (v instanceof java.sql.Clob) {
                try {
                    java.sql.Clob c = (java.sql.Clob) v;
                    v = c.getSubString(1, (int) c.length());
                } catch (java.sql.SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
            String s = v.toString();
            if (t == String.class) return s;
            if (t == long.class || t == Long.class) return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(s.trim());
            if (t == int.class || t == Integer.class) return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(s.trim());
            if (t == boolean.class || t == Boolean.class) return "1".equals(s) || "true".equalsIgnoreCase(s);
            if (t == char.class || t == Character.class) return s.isEmpty() ? '\0' : s.charAt(0);
            if (t == double.class || t == Double.class) return Double.parseDouble(s);
            if (t == java.math.BigDecimal.class) return new java.math.BigDecimal(s);
            if (t == LocaleString.class) return new LocaleString(s);
            return v;
        }
    }
}
