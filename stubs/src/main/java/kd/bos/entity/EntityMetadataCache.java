// Stand-in for the platform's entity metadata cache: builds entity types from JSON definitions (data set section "entities", then classpath bos-platform-entities.json for the platform's own forms).
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.*;
import kd.bos.exception.KDBizException;
import kd.bos.platform.Platform;

// Definition format: {"<formId>": {
//   "kind": "bill" | "basedata" | "query" | "main" (report and other forms; default bill),
//   "table": "t_x", "name": "display name", "pk": "id", "pkColumn": "fid", "pkType": "long" | "string",
//   "numberProperty": "number", "nameProperty": "name" (bill/basedata), "mainOrg": "org",
//   "flexProperty", "masteridType", "masteridPropName" (basedata),
//   "properties": [ {"name": "billno", "type": "text", "column": "fbillno" (default "f" + lower-case name),
//                    "displayName": "..", "zeroShow": false, "password": false}, ... ] } }
// Property types: text, muliLangText, decimal|qty, amount, price ("scale": 2, "controlProp": "currency"), integer, long,
//   bigint, boolean, date, datetime, createdate, modifydate ("regionType": 1|2, "relateOrg": "org"), time (seconds),
//   combo, mulcombo ("items": [{"value": "A", "name": ".."}]), itemclasstype ("itemTypes": ["bd_customer", ..]),
//   admindivision, picture, signature, printcount,
//   basedata, currency, unit ("baseEntity": "bd_x"; column holds the referenced id),
//   itemclass ("typeProperty": "<itemclasstype field>"), flex ("baseProperty": "<basedata field>", "flexTypeId": 1,
//   baseEntity default "bos_flexdata"), mulbasedata, attachment ("baseEntity", "table": relation table with fpkid, fid,
//   fbasedataid, default "<owner table>_<name>"; attachment: baseEntity bos_attachment, "sortField", "sortType", "dragAtm"),
//   entry, subentry ("table" default "<owner table>_<name>", "pkColumn" default fentryid/fdetailid, rows have "seq" = fseq,
//   "properties": [...]).
// A form's own type keeps entries; a referenced (basedata) type is a reference type (getRefType): no collections, and
// at depth 3 no references either, so cyclic references stay finite.
public class EntityMetadataCache {
    private static final int MAX_REF_DEPTH = 3;
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();
    private static volatile Object cachedFor;
    private static JSONObject platformEntities;

    public static MainEntityType getDataEntityType(String formId) {
        return getRefType(formId, 0);
    }

    /** The form's type (the whole one: a superset of the fields asked for). */
    public static MainEntityType getSubDataEntityType(String formId, Collection<String> fields) {
        return getDataEntityType(formId);
    }

    /** The type of formId as seen through a reference at that depth (0 = the form's own type). */
    public static MainEntityType getRefType(String formId, int depth) {
        JSONObject data = Platform.data();
        if (cachedFor != data) {
            CACHE.clear();
            cachedFor = data;
        }
        String key = formId + "#" + Math.min(depth, MAX_REF_DEPTH);
        MainEntityType t = CACHE.get(key);
        if (t == null) {
            t = build(formId, definition(formId), Math.min(depth, MAX_REF_DEPTH));
            CACHE.put(key, t);
        }
        return t;
    }

    private static JSONObject definition(String formId) {
        JSONObject def = formId == null ? null : Platform.section("entities").getJSONObject(formId);
        if (def == null && formId != null) {
            def = platformEntities().getJSONObject(formId);
        }
        if (def == null) {
            throw new KDBizException("entity metadata not found: " + formId);
        }
        return def;
    }

    private static synchronized JSONObject platformEntities() {
        if (platformEntities == null) {
            try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("bos-platform-entities.json")) {
                platformEntities = in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return platformEntities;
    }

    private static MainEntityType build(String formId, JSONObject def, int depth) {
        String kind = def.getString("kind") == null ? "bill" : def.getString("kind").toLowerCase(Locale.ROOT);
        MainEntityType t;
        switch (kind) {
            case "basedata": t = new BasedataEntityType(); break;
            case "bill": t = new BillEntityType(); break;
            case "query": t = new QueryEntityType(); break;
            default: t = new MainEntityType();
        }
        t.setName(formId);
        t.setAlias(def.getString("table") == null ? "t_" + formId : def.getString("table"));
        t.setDisplayName(text(def.get("name"), formId));
        t.setMainOrg(def.getString("mainOrg"));
        if (t instanceof RefEntityType) {
            RefEntityType r = (RefEntityType) t;
            if (def.containsKey("numberProperty")) r.setNumberProperty(def.getString("numberProperty"));
            if (def.containsKey("nameProperty")) r.setNameProperty(def.getString("nameProperty"));
        }
        if (t instanceof BasedataEntityType) {
            BasedataEntityType b = (BasedataEntityType) t;
            b.setFlexProperty(def.getString("flexProperty"));
            b.setMasteridType(def.getIntValue("masteridType"));
            b.setMasteridPropName(def.getString("masteridPropName"));
        }
        setPk(t, def, "fid");
        addProperties(t, def.getJSONArray("properties"), depth);
        return t;
    }

    private static void setPk(DynamicObjectType t, JSONObject def, String column) {
        DynamicProperty pk = "string".equalsIgnoreCase(def.getString("pkType")) ? new TextProp() : new LongProp();
        pk.setName(def.getString("pk") == null ? "id" : def.getString("pk"));
        pk.setAlias(def.getString("pkColumn") == null ? column : def.getString("pkColumn"));
        t.setPrimaryKey(pk);
    }

    private static void addProperties(DynamicObjectType t, JSONArray props, int depth) {
        if (props == null) {
            return;
        }
        for (Object o : props) {
            JSONObject p = (JSONObject) o;
            String name = p.getString("name");
            if (name == null || (t.getPrimaryKey() != null && name.equals(t.getPrimaryKey().getName()))) {
                continue;
            }
            DynamicProperty prop = property(t, p, name, depth);
            if (prop == null) {
                continue;
            }
            prop.setName(name);
            if (prop.getAlias() == null) {
                prop.setAlias(p.getString("column") == null ? "f" + name.toLowerCase(Locale.ROOT) : p.getString("column"));
            }
            prop.setDisplayName(text(p.containsKey("displayName") ? p.get("displayName") : p.get("caption"), name));
            if (prop instanceof FieldProp) {
                ((FieldProp) prop).setZeroShow(p.getBooleanValue("zeroShow"));
            }
            t.addProperty(prop);
        }
    }

    private static DynamicProperty property(DynamicObjectType owner, JSONObject p, String name, int depth) {
        String type = p.getString("type") == null ? "text" : p.getString("type").toLowerCase(Locale.ROOT);
        boolean refs = depth < MAX_REF_DEPTH;
        boolean collections = depth == 0;
        switch (type) {
            case "text": {
                TextProp x = new TextProp();
                x.setPassword(p.getBooleanValue("password"));
                return x;
            }
            case "mulilangtext": case "multilangtext": return new MuliLangTextProp();
            case "decimal": case "qty": return decimal(new DecimalProp(), p);
            case "amount": return decimal(new AmountProp(), p);
            case "price": return decimal(new PriceProp(), p);
            case "integer": case "int": return new IntegerProp();
            case "long": return new LongProp();
            case "bigint": return new BigIntProp();
            case "boolean": case "checkbox": return new BooleanProp();
            case "date": return date(new DateProp(), p);
            case "datetime": return date(new DateTimeProp(), p);
            case "createdate": return date(new CreateDateProp(), p);
            case "modifydate": return date(new ModifyDateProp(), p);
            case "time": return new TimeProp();
            case "combo": return combo(new ComboProp(), p);
            case "mulcombo": return combo(new MulComboProp(), p);
            case "itemclasstype": {
                ItemClassTypeProp x = combo(new ItemClassTypeProp(), p);
                List<String> ids = new ArrayList<>();
                JSONArray a = p.getJSONArray("itemTypes");
                if (a != null) {
                    for (Object id : a) ids.add(String.valueOf(id));
                }
                x.setItemTypeIds(ids, depth + 1);
                return x;
            }
            case "admindivision": return new AdminDivisionProp();
            case "picture": return new PictureProp();
            case "signature": return new SignatureProp();
            case "printcount": return new PrintCountProp();
            case "basedata": return refs ? ref(new BasedataProp(), p, null, depth) : null;
            case "currency": return refs ? ref(new CurrencyProp(), p, "bd_currency", depth) : null;
            case "unit": return refs ? ref(new UnitProp(), p, "bd_measureunits", depth) : null;
            case "itemclass": {
                if (!refs) return null;
                ItemClassProp x = ref(new ItemClassProp(), p, null, depth);
                x.setTypePropName(p.getString("typeProperty"));
                return x;
            }
            case "flex": {
                if (!refs) return null;
                FlexProp x = ref(new FlexProp(), p, "bos_flexdata", depth);
                x.setBasePropertyKey(p.getString("baseProperty"));
                x.setFlexTypeId(p.getIntValue("flexTypeId"));
                return x;
            }
            case "mulbasedata": return collections ? mulBasedata(new MulBasedataProp(), owner, p, name, null, depth) : null;
            case "attachment": {
                if (!collections) return null;
                AttachmentProp x = mulBasedata(new AttachmentProp(), owner, p, name, "bos_attachment", depth);
                x.setSortField(p.getString("sortField"));
                x.setSortType(p.getString("sortType"));
                x.setDragAtm(p.getBooleanValue("dragAtm"));
                return x;
            }
            case "entry": case "subentry": {
                if (!collections) return null;
                boolean sub = "subentry".equals(type);
                EntryType et = sub ? new SubEntryType() : new EntryType();
                et.setName(name);
                et.setAlias(p.getString("table") == null ? owner.getAlias() + "_" + name : p.getString("table"));
                et.setDisplayName(text(p.get("displayName"), name));
                et.setParent(owner);
                setPk(et, p, sub ? "fdetailid" : "fentryid");
                IntegerProp seq = new IntegerProp();
                seq.setName("seq");
                seq.setAlias("fseq");
                et.addProperty(seq);
                addProperties(et, p.getJSONArray("properties"), depth);
                EntryProp x = sub ? new SubEntryProp() : new EntryProp();
                x.setItemType(et);
                x.setAlias(et.getAlias());
                return x;
            }
            default: throw new IllegalArgumentException("unknown property type " + type + " of " + owner.getName() + "." + name);
        }
    }

    private static DecimalProp decimal(DecimalProp x, JSONObject p) {
        if (p.containsKey("scale")) x.setScale(p.getIntValue("scale"));
        x.setControlPropName(p.getString("controlProp"));
        return x;
    }

    private static DateTimeProp date(DateTimeProp x, JSONObject p) {
        if (p.containsKey("regionType")) x.setRegionType(p.getIntValue("regionType"));
        x.setRelateOrg(p.getString("relateOrg"));
        return x;
    }

    private static <C extends ComboProp> C combo(C x, JSONObject p) {
        JSONArray items = p.getJSONArray("items");
        if (items != null) {
            for (Object o : items) {
                JSONObject i = (JSONObject) o;
                String v = i.getString("value");
                x.getComboItems().add(new ValueMapItem(v, text(i.get("name"), v)));
            }
        }
        return x;
    }

    private static <B extends BasedataProp> B ref(B x, JSONObject p, String defaultEntity, int depth) {
        x.setBaseEntityId(p.getString("baseEntity") == null ? defaultEntity : p.getString("baseEntity"));
        x.setRefDepth(depth + 1);
        return x;
    }

    private static <M extends MulBasedataProp> M mulBasedata(M x, DynamicObjectType owner, JSONObject p, String name,
                                                            String defaultEntity, int depth) {
        String baseEntity = p.getString("baseEntity") == null ? defaultEntity : p.getString("baseEntity");
        x.setBaseEntityId(baseEntity, depth + 1);
        String table = p.getString("table") == null ? owner.getAlias() + "_" + name : p.getString("table");
        x.setAlias(table);
        DynamicObjectType it = new DynamicObjectType(name);
        it.setAlias(table);
        it.setParent(owner);
        LongProp pk = new LongProp();
        pk.setName("pkid");
        pk.setAlias("fpkid");
        it.setPrimaryKey(pk);
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        ref.setAlias("fbasedataid");
        ref.setBaseEntityId(baseEntity);
        ref.setRefDepth(depth + 1);
        it.addProperty(ref);
        x.setItemType(it);
        return x;
    }

    private static LocaleString text(Object v, String def) {
        LocaleString s = new LocaleString();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                s.setItem(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        } else {
            s.setLocaleValue(v == null ? def : String.valueOf(v));
        }
        return s;
    }
}
