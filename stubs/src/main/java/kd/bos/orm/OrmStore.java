// Stand-in support for the platform ORM's storage layer: reads, writes and filters entity data in the H2 tables the entity model names.
package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.platform.Platform;

public final class OrmStore {
    private OrmStore() { }

    // ---------------------------------------------------------------- entity model access
    public static DynamicObjectType type(String entityName) {
        DynamicObjectType t = EntityMetadataCache.getDataEntityType(entityName);
        if (t == null) throw new IllegalArgumentException("unknown entity " + entityName);
        return t;
    }

    static String table(IDataEntityType t) { return t.getAlias().toLowerCase(Locale.ROOT); }

    static IDataEntityProperty pk(IDataEntityType t) { return t.getPrimaryKey(); }

    static String pkCol(IDataEntityType t) {
        IDataEntityProperty pk = pk(t);
        String a = pk == null ? null : pk.getAlias();
        return a == null || a.isEmpty() ? "fid" : a.toLowerCase(Locale.ROOT);
    }

    static String col(IDataEntityProperty p) {
        String a = p.getAlias();
        String c = a == null ? null : a.toLowerCase(Locale.ROOT);
        IDataEntityType owner = p.getParent();
        if (owner == null || owner.getAlias() == null || p instanceof MulBasedataProp || p instanceof ICollectionProperty) return c;
        Map<String, Integer> cols = columns(table(owner));
        String n = p.getName().toLowerCase(Locale.ROOT);
        return c != null && !cols.containsKey(c) && cols.containsKey(n) ? n : c;
    }

    /** Entries (and sub-entries): collection properties other than multi-select basedata. */
    static boolean isEntry(IDataEntityProperty p) { return p instanceof ICollectionProperty && !(p instanceof MulBasedataProp); }

    static DynamicObjectType itemType(IDataEntityProperty p) {
        return (DynamicObjectType) ((ICollectionProperty) p).getItemType();
    }

    /** The referenced basedata type of a BasedataProp or MulBasedataProp. */
    static DynamicObjectType refType(IDataEntityProperty p) {
        if (p instanceof MulBasedataProp) return (DynamicObjectType) ((MulBasedataProp) p).getComplexType();
        return (DynamicObjectType) ((IComplexProperty) p).getComplexType();
    }

    /** Property by name, case-insensitive, or by its column name. */
    static IDataEntityProperty prop(IDataEntityType t, String name) {
        IDataEntityProperty hit = null;
        for (IDataEntityProperty p : t.getProperties()) {
            if (p.getName().equals(name)) return p;
            if (hit == null && (p.getName().equalsIgnoreCase(name) || name.equalsIgnoreCase(p.getAlias()))) hit = p;
        }
        return hit;
    }

    // ---------------------------------------------------------------- database
    static Connection con() {
        try {
            return Platform.connection();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Map<String, Map<String, Integer>> COLUMNS = new ConcurrentHashMap<>();

    /** Columns of a table (lower-case name -> java.sql.Types), empty when the table does not exist. */
    public static Map<String, Integer> columns(String table) {
        Map<String, Integer> cols = COLUMNS.get(table);
        if (cols != null && !cols.isEmpty()) return cols;
        cols = new LinkedHashMap<>();
        try (Connection c = con()) {
            DatabaseMetaData md = c.getMetaData();
            try (ResultSet rs = md.getColumns(null, null, table.toLowerCase(Locale.ROOT), null)) {
                while (rs.next()) cols.put(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT), rs.getInt("DATA_TYPE"));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        if (!cols.isEmpty()) COLUMNS.put(table, cols);
        return cols;
    }

    static List<Object[]> rows(String sql, List<Object> params) {
        try (Connection c = con(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, params.get(i));
            List<Object[]> out = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] r = new Object[n];
                    for (int i = 0; i < n; i++) r[i] = read(rs.getObject(i + 1));
                    out.add(r);
                }
            }
            return out;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    static List<Map<String, Object>> maps(String sql, List<Object> params) {
        try (Connection c = con(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, params.get(i));
            List<Map<String, Object>> out = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Map<String, Object> m = new HashMap<>();
                    for (int i = 1; i <= n; i++) m.put(rs.getMetaData().getColumnLabel(i).toLowerCase(Locale.ROOT), read(rs.getObject(i)));
                    out.add(m);
                }
            }
            return out;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    static int exec(String sql, List<Object> params) {
        try (Connection c = con(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, params.get(i));
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static Object read(Object v) throws SQLException {
        if (v instanceof Clob) {
            Clob c = (Clob) v;
            return c.getSubString(1, (int) c.length());
        }
        if (v instanceof java.sql.Blob) {
            java.sql.Blob b = (java.sql.Blob) v;
            return b.getBytes(1, (int) b.length());
        }
        return v;
    }

    // ---------------------------------------------------------------- filters -> SQL
    /** The WHERE text (without "WHERE"; "1=1" when no filter) for filters on the entity's main table aliased t0. */
    public static String where(IDataEntityType t, QFilter[] filters, List<Object> params) {
        StringBuilder sb = new StringBuilder("1=1");
        if (filters != null) for (QFilter f : filters) if (f != null) sb.append(" AND (").append(sql(t, "t0", f, params, new int[] {0})).append(')');
        return sb.toString();
    }

    private static String sql(IDataEntityType t, String alias, QFilter f, List<Object> params, int[] seq) {
        StringBuilder sb = new StringBuilder(cond(t, alias, f.getProperty(), f.getCP(), f.getValue(), params, seq));
        for (QFilter.Nest n : f.getNests()) sb.append(' ').append(n.getOp()).append(" (").append(sql(t, alias, n.getFilter(), params, seq)).append(')');
        return sb.toString();
    }

    private static String cond(IDataEntityType t, String alias, String path, String cp, Object value, List<Object> params, int[] seq) {
        if (path.matches("-?\\d+")) { params.add(Long.parseLong(path)); return cmp("?", cp, value, params); }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        IDataEntityProperty p = "id".equalsIgnoreCase(head) ? pk(t) : prop(t, head);
        if (p == null) {
            String c = head.toLowerCase(Locale.ROOT);
            Map<String, Integer> cols = columns(table(t));
            if (!cols.containsKey(c) && cols.containsKey("f" + c)) c = "f" + c;
            return cmp(alias + "." + c, cp, value, params);
        }
        String sub = "t" + (++seq[0]);
        if (isEntry(p)) {
            DynamicObjectType it = itemType(p);
            String inner = rest == null ? "1=1" : cond(it, sub, rest, cp, value, params, seq);
            return alias + "." + pkCol(t) + " IN (SELECT " + sub + "." + parentCol(t, it) + " FROM " + table(it) + " " + sub + " WHERE " + inner + ")";
        }
        if (p instanceof MulBasedataProp) {
            String rel = col(p);
            String inner;
            if (rest == null || rest.equals("fbasedataid") || rest.equals("fbasedataid.id") || rest.equals("id")) inner = cmp(sub + ".fbasedataid", cp, value, params);
            else {
                String r2 = rest.startsWith("fbasedataid.") ? rest.substring(12) : rest;
                DynamicObjectType rt = refType(p);
                String s2 = "t" + (++seq[0]);
                inner = sub + ".fbasedataid IN (SELECT " + s2 + "." + pkCol(rt) + " FROM " + table(rt) + " " + s2 + " WHERE " + cond(rt, s2, r2, cp, value, params, seq) + ")";
            }
            return alias + "." + pkCol(t) + " IN (SELECT " + sub + ".fid FROM " + rel + " " + sub + " WHERE " + inner + ")";
        }
        if (p instanceof BasedataProp && rest != null && !rest.equals("id")) {
            DynamicObjectType rt = refType(p);
            return alias + "." + col(p) + " IN (SELECT " + sub + "." + pkCol(rt) + " FROM " + table(rt) + " " + sub + " WHERE " + cond(rt, sub, rest, cp, value, params, seq) + ")";
        }
        String c = p == pk(t) ? pkCol(t) : col(p);
        return cmp(alias + "." + c, cp, value, params);
    }

    private static String cmp(String expr, String cp, Object value, List<Object> params) {
        if (value == null && ("=".equals(cp) || "==".equals(cp))) return expr + " IS NULL";
        if (value == null && ("!=".equals(cp) || "<>".equals(cp))) return expr + " IS NOT NULL";
        return expr + " " + cp(cp) + " " + value(cp, value, params);
    }

    private static String cp(String cp) {
        switch (cp) {
            case "==": return "=";
            case "<>": return "!=";
            case "ftlike": case "match": return "like";
            case "not in": case "in": case "is null": case "is not null": case "like": case "not like": return cp.toUpperCase(Locale.ROOT);
            default: return cp;
        }
    }

    private static String value(String cp, Object value, List<Object> params) {
        if (cp.contains("null")) return "";
        if (cp.endsWith("in")) {
            Collection<?> vs = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value)
                    : value != null && value.getClass().isArray() ? primitiveList(value) : Collections.singletonList(value);
            if (vs.isEmpty()) return "(NULL)";
            StringBuilder sb = new StringBuilder("(");
            for (Object v : vs) { sb.append(sb.length() > 1 ? ",?" : "?"); params.add(param(v)); }
            return sb.append(')').toString();
        }
        params.add(param(value));
        return "?";
    }

    private static List<Object> primitiveList(Object arr) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < java.lang.reflect.Array.getLength(arr); i++) l.add(java.lang.reflect.Array.get(arr, i));
        return l;
    }

    /** A Java value as a JDBC parameter. */
    static Object param(Object v) {
        if (v instanceof DynamicObject) return ((DynamicObject) v).getPkValue();
        if (v instanceof LocaleString) return ((LocaleString) v).getLocaleValue();
        if (v instanceof Timestamp || v instanceof java.sql.Date) return v;
        if (v instanceof Date) return new Timestamp(((Date) v).getTime());
        if (v instanceof Character || v instanceof Enum) return v.toString();
        if (v instanceof Boolean) return ((Boolean) v) ? "1" : "0";
        return v;
    }

    /** The column in an entry's table that holds the parent row's id. */
    static String parentCol(IDataEntityType parent, IDataEntityType entry) {
        String pc = pkCol(parent);
        return columns(table(entry)).containsKey(pc) && !pc.equals(pkCol(entry)) ? pc : "fid";
    }

    // ---------------------------------------------------------------- reading
    /** Primary keys of the main-table rows that match the filters, in order. */
    public static List<Object> pks(IDataEntityType t, QFilter[] filters, String orderBy, int top) {
        List<Object> params = new ArrayList<>();
        String sql = "SELECT t0." + pkCol(t) + " FROM " + table(t) + " t0 WHERE " + where(t, filters, params) + order(t, orderBy)
                + (top > 0 ? " LIMIT " + top : "");
        List<Object> out = new ArrayList<>();
        for (Object[] r : rows(sql, params)) if (!out.contains(r[0])) out.add(r[0]);
        return out;
    }

    public static int count(IDataEntityType t, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        return ((Number) rows("SELECT COUNT(*) FROM " + table(t) + " t0 WHERE " + where(t, filters, params), params).get(0)[0]).intValue();
    }

    private static String order(IDataEntityType t, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) return " ORDER BY t0." + pkCol(t);
        StringBuilder sb = new StringBuilder();
        for (String part : orderBy.split(",")) {
            String[] w = part.trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            IDataEntityProperty p = "id".equalsIgnoreCase(w[0]) ? pk(t) : prop(t, w[0]);
            String c = p == null ? null : p == pk(t) ? pkCol(t) : col(p);
            if (c == null || !columns(table(t)).containsKey(c) || isEntry(p) || p instanceof MulBasedataProp) continue;
            sb.append(sb.length() == 0 ? " ORDER BY " : ", ").append("t0.").append(c).append(w.length > 1 && w[1].equalsIgnoreCase("desc") ? " DESC" : "");
        }
        return sb.length() == 0 ? " ORDER BY t0." + pkCol(t) : sb.toString();
    }

    /** Loads the objects with these primary keys (in the given order; missing ones skipped). */
    public static List<DynamicObject> load(DynamicObjectType t, Collection<?> pkValues) {
        if (REF_MEMO.get() != null) return loadNow(t, pkValues);
        REF_MEMO.set(new HashMap<>());
        try {
            return loadNow(t, pkValues);
        } finally {
            REF_MEMO.remove();
        }
    }

    /** Referenced rows already read during the current top-level load (type identity + id -> object). */
    private static final ThreadLocal<Map<String, DynamicObject>> REF_MEMO = new ThreadLocal<>();

    private static List<DynamicObject> loadNow(DynamicObjectType t, Collection<?> pkValues) {
        List<DynamicObject> out = new ArrayList<>();
        if (pkValues == null || pkValues.isEmpty()) return out;
        Map<String, DynamicObject> byPk = new HashMap<>();
        for (DynamicObject o : loadWhere(t, "t0." + pkCol(t) + " IN (" + qs(pkValues.size()) + ")", params(pkValues), null, null, null)) byPk.put(String.valueOf(o.getPkValue()), o);
        for (Object pk : pkValues) {
            DynamicObject o = byPk.get(String.valueOf(pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : pk));
            if (o != null && !out.contains(o)) out.add(o);
        }
        return out;
    }

    private static String qs(int n) { return String.join(",", Collections.nCopies(n, "?")); }

    private static List<Object> params(Collection<?> vs) {
        List<Object> l = new ArrayList<>();
        for (Object v : vs) l.add(param(v));
        return l;
    }

    /** Rows of type t's table matching the where text, each with its entries; parent given for entry rows. */
    private static List<DynamicObject> loadWhere(DynamicObjectType t, String where, List<Object> params, String orderCol, String parentCol, Map<DynamicObject, Object> parentOut) {
        String table = table(t);
        Map<String, Integer> cols = columns(table);
        if (cols.isEmpty()) return new ArrayList<>();
        String sql = "SELECT * FROM " + table + " t0 WHERE " + where + " ORDER BY " + (orderCol != null && cols.containsKey(orderCol) ? "t0." + orderCol + ", " : "") + "t0." + pkCol(t);
        List<Map<String, Object>> rs = maps(sql, params);
        List<DynamicObject> out = new ArrayList<>(rs.size());
        if (rs.isEmpty()) return out;
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> r : rs) ids.add(r.get(pkCol(t)));
        Map<String, Map<String, Map<String, String>>> locales = locales(t, ids);
        for (Map<String, Object> r : rs) {
            DynamicObject o = (DynamicObject) t.createInstance();
            for (IDataEntityProperty p : t.getProperties()) {
                if (isEntry(p) || p instanceof MulBasedataProp || p.isDbIgnore()) continue;
                String c = p == pk(t) ? pkCol(t) : col(p);
                if (c == null || !r.containsKey(c)) continue;
                Object v = r.get(c);
                if (p instanceof BasedataProp) {
                    setRef(o, (BasedataProp) p, v);
                } else if (p instanceof MuliLangTextProp) {
                    LocaleString ls = new OrmLocaleValue();
                    Map<String, String> byLang = locales.getOrDefault(String.valueOf(r.get(pkCol(t))), Collections.emptyMap()).get(c);
                    if (byLang != null) byLang.forEach(ls::setItem);
                    if (v != null && ls.get(lang()) == null) ls.setItem(lang(), String.valueOf(v));
                    o.set(p.getName(), ls);
                } else {
                    o.set(p.getName(), convert(p, v));
                }
            }
            out.add(o);
            if (parentOut != null) parentOut.put(o, r.get(parentCol));
        }
        // entries and multi-select basedata
        Map<String, DynamicObject> byPk = new HashMap<>();
        for (DynamicObject o : out) byPk.put(String.valueOf(o.getPkValue()), o);
        for (IDataEntityProperty p : t.getProperties()) {
            if (isEntry(p)) {
                DynamicObjectType it = itemType(p);
                String pc = parentCol(t, it);
                Map<DynamicObject, Object> parents = new java.util.IdentityHashMap<>();
                for (DynamicObject e : loadWhere(it, "t0." + pc + " IN (" + qs(ids.size()) + ")", params(ids), "fseq", pc, parents)) {
                    DynamicObject owner = byPk.get(String.valueOf(parents.get(e)));
                    if (owner != null) owner.getDynamicObjectCollection(p.getName()).add(e);
                }
            } else if (p instanceof MulBasedataProp && !columns(col(p)).isEmpty()) {
                DynamicObjectType it = itemType(p);
                IDataEntityProperty refProp = prop(it, "fbasedataid");
                List<Object> ps = params(ids);
                for (Map<String, Object> r : maps("SELECT * FROM " + col(p) + " WHERE fid IN (" + qs(ids.size()) + ") ORDER BY "
                        + (columns(col(p)).containsKey("fseq") ? "fseq, " : "") + (columns(col(p)).containsKey("fpkid") ? "fpkid" : "fbasedataid"), ps)) {
                    DynamicObject owner = byPk.get(String.valueOf(r.get("fid")));
                    if (owner == null) continue;
                    DynamicObject item = (DynamicObject) it.createInstance();
                    if (pk(it) != null && r.get("fpkid") != null) item.set(pk(it).getName(), r.get("fpkid"));
                    if (refProp instanceof BasedataProp) setRef(item, (BasedataProp) refProp, r.get("fbasedataid"));
                    else item.set("fbasedataid", loadRef(refType(p), r.get("fbasedataid")));
                    owner.getDynamicObjectCollection(p.getName()).add(item);
                }
            }
        }
        return out;
    }

    private static void setRef(DynamicObject o, BasedataProp p, Object id) {
        Object refId = id;
        if (refId instanceof String && ((String) refId).trim().isEmpty()) refId = null;
        if (refId instanceof Number && ((Number) refId).longValue() == 0) refId = null;
        o.set(p.getName(), refId == null ? null : loadRef(refType(p), refId));
        IDataEntityProperty idProp = prop(o.getDynamicObjectType(), p.getName() + "_id");
        if (idProp != null) o.set(idProp.getName(), id);
    }

    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    /** The referenced basedata row as an object of its own type (nested references up to a few levels deep). */
    static DynamicObject loadRef(DynamicObjectType rt, Object id) {
        if (rt == null || id == null || DEPTH.get() > 3) return null;
        Map<String, DynamicObject> memo = REF_MEMO.get();
        String key = System.identityHashCode(rt) + "#" + id;
        if (memo != null && memo.containsKey(key)) return memo.get(key);
        DEPTH.set(DEPTH.get() + 1);
        try {
            List<DynamicObject> l = load(rt, Collections.singletonList(id));
            DynamicObject o = l.isEmpty() ? null : l.get(0);
            if (memo != null) memo.put(key, o);
            return o;
        } finally {
            DEPTH.set(DEPTH.get() - 1);
        }
    }

    /** {id -> {column -> {lang -> text}}} from the type's _l table. */
    private static Map<String, Map<String, Map<String, String>>> locales(IDataEntityType t, List<Object> ids) {
        Map<String, Map<String, Map<String, String>>> out = new HashMap<>();
        String lt = table(t) + "_l";
        Map<String, Integer> cols = columns(lt);
        if (cols.isEmpty() || !cols.containsKey("flocaleid")) return out;
        String idc = cols.containsKey(pkCol(t)) ? pkCol(t) : "fid";
        for (Map<String, Object> r : maps("SELECT * FROM " + lt + " WHERE " + idc + " IN (" + qs(ids.size()) + ")", params(ids))) {
            Map<String, Map<String, String>> byCol = out.computeIfAbsent(String.valueOf(r.get(idc)), k -> new HashMap<>());
            for (Map.Entry<String, Object> e : r.entrySet()) {
                if (e.getValue() == null || e.getKey().equals(idc) || e.getKey().equals("fpkid") || e.getKey().equals("flocaleid")) continue;
                byCol.computeIfAbsent(e.getKey(), k -> new HashMap<>()).put(String.valueOf(r.get("flocaleid")), String.valueOf(e.getValue()));
            }
        }
        return out;
    }

    static String lang() {
        String l = RequestContext.get().getLang() == null ? null : RequestContext.get().getLang().toString();
        return l == null || l.isEmpty() ? "zh_CN" : l;
    }

    /** A column value as the property's Java type. */
    static Object convert(IDataEntityProperty p, Object v) {
        if (p instanceof BooleanProp) {
            if (v == null) return Boolean.FALSE;
            if (v instanceof Boolean) return v;
            String s = v.toString().trim();
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        if (v == null) return null;
        if (p instanceof DecimalProp) return v instanceof BigDecimal ? v : new BigDecimal(v.toString().trim());
        if (p instanceof IntegerProp) return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
        if (p instanceof LongProp) return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
        if (p instanceof DateTimeProp) return v instanceof Date ? new Date(((Date) v).getTime()) : v;
        Class<?> type = p.getPropertyType();
        if (type == String.class && !(v instanceof String)) return v.toString();
        if ((type == Long.class || type == long.class) && v instanceof Number) return ((Number) v).longValue();
        if ((type == Integer.class || type == int.class) && v instanceof Number) return ((Number) v).intValue();
        if (type == Date.class && v instanceof Date) return new Date(((Date) v).getTime());
        return v;
    }

    // ---------------------------------------------------------------- writing
    private static boolean isText(Integer sqlType) {
        return sqlType != null && (sqlType == java.sql.Types.VARCHAR || sqlType == java.sql.Types.CHAR || sqlType == java.sql.Types.NVARCHAR
                || sqlType == java.sql.Types.NCHAR || sqlType == java.sql.Types.LONGVARCHAR || sqlType == java.sql.Types.CLOB);
    }

    /** A property value as the value of a column of the given java.sql.Types type. */
    static Object toDb(Object v, Integer sqlType) {
        if (v instanceof Boolean) return isText(sqlType) ? (((Boolean) v) ? "1" : "0") : v;
        if (v instanceof LocaleString) { String s = ((LocaleString) v).getLocaleValue(); return s == null ? ((LocaleString) v).getDefaultItem() : s; }
        Object p = param(v);
        if (p instanceof Number && isText(sqlType)) return p.toString();
        return p;
    }

    static boolean emptyPk(Object pk) {
        return pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0) || pk.toString().trim().isEmpty();
    }

    static Object newId(String table, Integer sqlType) {
        long id = DB.genLongId(table);
        return isText(sqlType) ? String.valueOf(id) : (Object) id;
    }

    /** Inserts or updates the objects with their entries; generates missing primary keys; returns the objects. */
    public static Object[] save(DynamicObject[] objs) {
        if (objs == null) return new Object[0];
        for (DynamicObject o : objs) {
            if (o == null) continue;
            saveRow(o.getDynamicObjectType(), o, null, null, 0);
            kd.bos.orm.datamanager.DataEntityCacheManager.removeTable(table(o.getDynamicObjectType()));
        }
        return objs;
    }

    private static void saveRow(DynamicObjectType t, DynamicObject o, String parentCol, Object parentId, int seq) {
        String table = table(t);
        Map<String, Integer> cols = columns(table);
        if (cols.isEmpty()) throw new IllegalStateException("no table " + table + " for entity " + t.getName());
        String pkc = pkCol(t);
        IDataEntityProperty pkp = pk(t);
        Object id = pkp == null ? null : o.get(pkp.getName());
        if (emptyPk(id)) {
            id = newId(table, cols.get(pkc));
            Class<?> pt = pkp == null ? null : pkp.getPropertyType();
            if (pkp != null) o.set(pkp.getName(), pt == String.class ? String.valueOf(id) : (pt == Long.class || pt == long.class) && id instanceof String ? Long.valueOf((String) id) : id);
        }
        Object dbId = toDb(id, cols.get(pkc));
        Map<String, Object> values = new LinkedHashMap<>();
        Map<String, Map<String, String>> locales = new HashMap<>();
        for (IDataEntityProperty p : t.getProperties()) {
            if (p == pkp || isEntry(p) || p instanceof MulBasedataProp || p.isDbIgnore()) continue;
            String c = col(p);
            if (c == null || !cols.containsKey(c) || c.equals(pkc)) continue;
            Object v = o.get(p.getName());
            if (p instanceof BasedataProp && v == null) {
                IDataEntityProperty idProp = prop(t, p.getName() + "_id");
                if (idProp != null) v = o.get(idProp.getName());
            }
            if (p instanceof MuliLangTextProp && v instanceof LocaleString) {
                for (Map.Entry<String, String> e : ((LocaleString) v).entrySet()) locales.computeIfAbsent(e.getKey(), k -> new HashMap<>()).put(c, e.getValue());
            }
            if (p instanceof BasedataProp && v == null && cols.get(c) != null && !isText(cols.get(c))) v = 0L;
            values.put(c, toDb(v, cols.get(c)));
        }
        if (parentCol != null && cols.containsKey(parentCol)) values.put(parentCol, parentId);
        if (parentCol != null && cols.containsKey("fseq")) values.put("fseq", seq);
        boolean exists = parentCol == null && !rows("SELECT 1 FROM " + table + " WHERE " + pkc + " = ?", new ArrayList<>(Collections.singletonList(dbId))).isEmpty();
        List<Object> ps = new ArrayList<>(values.values());
        if (exists) {
            if (!values.isEmpty()) {
                StringBuilder sb = new StringBuilder("UPDATE " + table + " SET ");
                int i = 0;
                for (String c : values.keySet()) sb.append(i++ > 0 ? ", " : "").append(c).append(" = ?");
                ps.add(dbId);
                exec(sb.append(" WHERE ").append(pkc).append(" = ?").toString(), ps);
            }
        } else {
            ps.add(0, dbId);
            exec("INSERT INTO " + table + " (" + pkc + (values.isEmpty() ? "" : ", " + String.join(", ", values.keySet())) + ") VALUES (" + qs(ps.size()) + ")", ps);
        }
        saveLocales(t, dbId, locales);
        for (IDataEntityProperty p : t.getProperties()) {
            if (isEntry(p)) {
                DynamicObjectType it = itemType(p);
                String pc = parentCol(t, it);
                deleteChildren(t, it, Collections.singletonList(dbId));
                int i = 0;
                Object coll = o.get(p.getName());
                if (coll instanceof DynamicObjectCollection) for (DynamicObject e : (DynamicObjectCollection) coll) saveRow(it, e, pc, dbId, ++i);
            } else if (p instanceof MulBasedataProp && !columns(col(p)).isEmpty()) {
                String rel = col(p);
                Map<String, Integer> rc = columns(rel);
                exec("DELETE FROM " + rel + " WHERE fid = ?", new ArrayList<>(Collections.singletonList(dbId)));
                Object coll = o.get(p.getName());
                if (!(coll instanceof DynamicObjectCollection)) continue;
                int i = 0;
                for (DynamicObject item : (DynamicObjectCollection) coll) {
                    Object ref = item.get("fbasedataid");
                    if (ref == null && prop(item.getDynamicObjectType(), "fbasedataid_id") != null) ref = item.get("fbasedataid_id");
                    Map<String, Object> v = new LinkedHashMap<>();
                    if (rc.containsKey("fpkid")) v.put("fpkid", newId(rel, rc.get("fpkid")));
                    v.put("fid", dbId);
                    v.put("fbasedataid", toDb(ref, rc.get("fbasedataid")));
                    if (rc.containsKey("fseq")) v.put("fseq", ++i);
                    exec("INSERT INTO " + rel + " (" + String.join(", ", v.keySet()) + ") VALUES (" + qs(v.size()) + ")", new ArrayList<>(v.values()));
                }
            }
        }
    }

    private static void saveLocales(IDataEntityType t, Object dbId, Map<String, Map<String, String>> locales) {
        String lt = table(t) + "_l";
        Map<String, Integer> cols = columns(lt);
        if (cols.isEmpty() || !cols.containsKey("flocaleid") || locales.isEmpty()) return;
        String idc = cols.containsKey(pkCol(t)) ? pkCol(t) : "fid";
        exec("DELETE FROM " + lt + " WHERE " + idc + " = ?", new ArrayList<>(Collections.singletonList(dbId)));
        for (Map.Entry<String, Map<String, String>> e : locales.entrySet()) {
            Map<String, Object> v = new LinkedHashMap<>();
            if (cols.containsKey("fpkid")) v.put("fpkid", newId(lt, cols.get("fpkid")));
            v.put(idc, dbId);
            v.put("flocaleid", e.getKey());
            e.getValue().forEach((c, text) -> { if (cols.containsKey(c)) v.put(c, text); });
            exec("INSERT INTO " + lt + " (" + String.join(", ", v.keySet()) + ") VALUES (" + qs(v.size()) + ")", new ArrayList<>(v.values()));
        }
    }

    /** Deletes the entry rows (and their sub-entries, multi-select rows) of the given parent ids. */
    private static void deleteChildren(IDataEntityType parent, DynamicObjectType it, List<Object> parentIds) {
        if (parentIds.isEmpty() || columns(table(it)).isEmpty()) return;
        String pc = parentCol(parent, it);
        List<Object> childIds = new ArrayList<>();
        for (Object[] r : rows("SELECT " + pkCol(it) + " FROM " + table(it) + " WHERE " + pc + " IN (" + qs(parentIds.size()) + ")", new ArrayList<>(parentIds))) childIds.add(r[0]);
        deleteRows(it, childIds);
    }

    private static void deleteRows(DynamicObjectType t, List<Object> ids) {
        if (ids.isEmpty()) return;
        for (IDataEntityProperty p : t.getProperties()) {
            if (isEntry(p)) deleteChildren(t, itemType(p), ids);
            else if (p instanceof MulBasedataProp && !columns(col(p)).isEmpty()) exec("DELETE FROM " + col(p) + " WHERE fid IN (" + qs(ids.size()) + ")", new ArrayList<>(ids));
        }
        Map<String, Integer> lc = columns(table(t) + "_l");
        if (lc.containsKey("flocaleid")) exec("DELETE FROM " + table(t) + "_l WHERE " + (lc.containsKey(pkCol(t)) ? pkCol(t) : "fid") + " IN (" + qs(ids.size()) + ")", new ArrayList<>(ids));
        exec("DELETE FROM " + table(t) + " WHERE " + pkCol(t) + " IN (" + qs(ids.size()) + ")", new ArrayList<>(ids));
    }

    /** Deletes the rows matching the filters with their entries; returns how many main rows went. */
    public static int delete(DynamicObjectType t, QFilter[] filters) {
        List<Object> ids = pks(t, filters, null, 0);
        deleteRows(t, ids);
        kd.bos.orm.datamanager.DataEntityCacheManager.removeTable(table(t));
        return ids.size();
    }

    public static int deleteByPks(DynamicObjectType t, Collection<?> pkValues) {
        List<Object> ids = params(pkValues);
        deleteRows(t, ids);
        kd.bos.orm.datamanager.DataEntityCacheManager.removeTable(table(t));
        return ids.size();
    }

    // ---------------------------------------------------------------- cache and queries
    /** Like load, but takes objects from / puts them into the DataEntityCacheManager of the type's table. */
    public static List<DynamicObject> loadCached(DynamicObjectType t, Collection<?> pkValues) {
        kd.bos.orm.datamanager.DataEntityCacheManager cache = new kd.bos.orm.datamanager.DataEntityCacheManager(table(t));
        List<Object> missing = new ArrayList<>();
        for (Object pk : pkValues) if (cache.get(t.getName(), pk) == null) missing.add(pk);
        for (DynamicObject o : load(t, missing)) cache.put(t.getName(), o);
        List<DynamicObject> out = new ArrayList<>();
        for (Object pk : pkValues) {
            DynamicObject o = cache.get(t.getName(), pk);
            if (o != null && !out.contains(o)) out.add(o);
        }
        return out;
    }

    /** Primary key -> object, in order, for the rows matching the filters. */
    public static Map<Object, DynamicObject> loadMap(DynamicObjectType t, QFilter[] filters, String orderBy, boolean cached) {
        List<Object> ids = pks(t, filters, orderBy, 0);
        Map<Object, DynamicObject> out = new LinkedHashMap<>();
        for (DynamicObject o : cached ? loadCached(t, ids) : load(t, ids)) out.put(o.getPkValue(), o);
        return out;
    }

    /** Flat rows for "field,field.sub,entry.field [as alias]" over the objects (one row per entry row when an entry field is selected). */
    public static kd.bos.algo.DataSet dataSet(DynamicObjectType t, String fields, QFilter[] filters, String orderBy, int top) {
        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String f : fields.split(",")) {
            String[] w = f.trim().split("(?i)\\s+as\\s+");
            if (w[0].isEmpty()) continue;
            paths.add(w[0].trim());
            names.add(w.length > 1 ? w[1].trim() : w[0].trim());
        }
        String entry = null;
        for (String pth : paths) {
            IDataEntityProperty p = prop(t, pth.split("\\.")[0]);
            if (p != null && isEntry(p)) { entry = p.getName(); break; }
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject o : load(t, pks(t, filters, orderBy, top))) {
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry != null) entryRows.addAll(o.getDynamicObjectCollection(entry));
            if (entryRows.isEmpty()) entryRows.add(null);
            for (DynamicObject e : entryRows) {
                Object[] r = new Object[paths.size()];
                for (int i = 0; i < r.length; i++) {
                    String pth = paths.get(i);
                    Object v = entry != null && pth.startsWith(entry + ".") ? (e == null ? null : path(e, pth.substring(entry.length() + 1))) : path(o, pth);
                    r[i] = v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
                }
                rows.add(r);
            }
        }
        return kd.bos.algo.DataSet.of(names, rows);
    }

    /** The value at a dotted property path ("id" is the primary key). */
    public static Object path(DynamicObject o, String path) {
        Object cur = o;
        for (String part : path.split("\\.")) {
            if (!(cur instanceof DynamicObject)) return null;
            DynamicObject d = (DynamicObject) cur;
            if ("id".equalsIgnoreCase(part)) { cur = d.getPkValue(); continue; }
            IDataEntityProperty p = prop(d.getDynamicObjectType(), part);
            cur = p == null ? null : d.get(p.getName());
            if (cur instanceof DynamicObjectCollection) {
                DynamicObjectCollection c = (DynamicObjectCollection) cur;
                cur = c.isEmpty() ? null : c.get(0);
            }
        }
        return cur;
    }

    /** Rows of a class (bean) type's table whose primary-key column is one of the keys, as filled beans. */
    public static List<Object> loadBeans(IDataEntityType t, Collection<?> pkValues) {
        List<Object> out = new ArrayList<>();
        if (pkValues == null || pkValues.isEmpty() || columns(table(t)).isEmpty()) return out;
        String sql = "SELECT * FROM " + table(t) + " t0 WHERE t0." + pkCol(t) + " IN (" + qs(pkValues.size()) + ") ORDER BY t0." + pkCol(t);
        for (Map<String, Object> r : maps(sql, params(pkValues))) {
            Object bean = t.createInstance();
            for (IDataEntityProperty p : t.getProperties()) {
                String c = col(p);
                if (c != null && r.containsKey(c)) p.setValue(bean, beanValue(p.getPropertyType(), r.get(c)));
            }
            out.add(bean);
        }
        return out;
    }

    private static Object beanValue(Class<?> type, Object v) {
        if (type == null) return v;
        if (v == null) return type == boolean.class ? Boolean.FALSE : type.isPrimitive() && type != char.class ? beanValue(type, 0) : null;
        if (type == String.class) return v.toString();
        if (type == boolean.class || type == Boolean.class) return v instanceof Boolean ? v : "1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim());
        if (type == int.class || type == Integer.class) return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
        if (type == long.class || type == Long.class) return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
        if (type == BigDecimal.class) return v instanceof BigDecimal ? v : new BigDecimal(v.toString().trim());
        if (type == Date.class && v instanceof Date) return new Date(((Date) v).getTime());
        return v;
    }

    /** All rows (column -> value) of a table whose idColumn is one of the ids. */
    public static List<Map<String, Object>> rowsByIds(String table, String idColumn, List<Object> ids) {
        if (ids.isEmpty()) return new ArrayList<>();
        return maps("SELECT * FROM " + table + " WHERE " + idColumn + " IN (" + qs(ids.size()) + ")", params(ids));
    }
}
