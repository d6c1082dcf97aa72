/*
 * Turns a loaded bill DynamicObject into a tree of print DataRowSet rows, and expands the field
 * list a print data source needs. toDataRowSet(obj, dataSource) builds the header row, then one
 * CollectionField per entry data source, and nests each entry row's matching sub-entries through
 * subEntryToDataRowList. Each query key is resolved by walking its dotted path in getPropObject
 * and converted by PropConvertProxy, which receives the current, header and parent objects.
 * headerObj and parentObj are instance state that changes while the tree is walked, and
 * itemClassValueMap caches item-class lookups until init clears it. init must run before
 * conversion with child data sources, because entity names are resolved against mainEntityType;
 * extendFields is static and needs no state.
 */
package kd.bos.print.service.dataprovider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.convert.ConvertParam;
import kd.bos.print.service.dataprovider.convert.PropConvertProxy;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Deprecated 不再使用
 *
 */
@Deprecated
public class PrintDataHelper {

    /**
     * Set only by init; getEntityType looks data source names up in its getAllEntities, so it must
     * be set before any child data source is processed.
     */
    private MainEntityType mainEntityType;

    /**
     * Top-level object handed to converters as the header; both public toDataRowSet overloads
     * reset it to the object being converted.
     */
    private DynamicObject headerObj;

    // 当前Dynamicobject的父对象（如果是主单据中类型为单据体的，则为单据头；其余则为单据体）
    private DynamicObject parentObj;

    // 保存核算纬度数据，key为表单ID + 主键ID + 返回的字段名称，如：name/number
    private Map<String, Object> itemClassValueMap = new HashMap<>();


    /**
     * The format id argument is ignored; this only delegates to init(mainEntityType).
     */
    @Deprecated
    public void init(MainEntityType mainEntityType, Long inteFormatId) {
        init(mainEntityType);
    }

    /**
     * Clearing the cache here is the only reset of itemClassValueMap, so cached item-class names
     * and numbers otherwise persist across rows and calls.
     */
    public void init(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
        itemClassValueMap.clear();
    }

    /**
     * Collections.singletonList is immutable, so callers cannot add further row sets to the
     * returned list.
     */
    public List<DataRowSet> toDataRowSetList(DynamicObject obj, FormDataSource dataSource) {
        DataRowSet rowSet = toDataRowSet(obj, dataSource);
        List<DataRowSet> rowSetList = Collections.singletonList(rowSet);
        return rowSetList;
    }


    // 转换为DataRowSet，一个行Field一个DataRowSet
    public DataRowSet toDataRowSet(DynamicObject obj, FormDataSource dataSource) {
        // The header is its own parent, so header fields see the header in both context slots.
        headerObj = obj;
        parentObj = obj;
        // 查询需要的列
        List<String> queryField = dataSource.getQueryField();
        // Guarantees the header row carries the primary key; if id is already queried, the
        // distinct step in the row conversion drops the repeat.
        queryField.add("id");
        DataRowSet rowSet = dyObjToDataRowSet(obj, queryField);
        // 获取子数据源集合
        List<PrtDataSource> childrenDs = dataSource.getChildrenDs();
        // Child sources are skipped when the name resolves to no entity, when they are attachment
        // sources, or when they are sub-entries, which are instead handled per entry row in
        // subEntryToDataRowList.
        for (PrtDataSource childDs : childrenDs) {
            String dsName = childDs.getDsName();
            queryField = childDs.getQueryField();
            EntityType entityType = this.getEntityType(dsName);
            if (entityType == null) {
                continue;
            }
            // 如果是流程附件，不增加数据
            if (DsType.ATTACH == childDs.getDsType()) {
                continue;
            }
            if (entityType instanceof SubEntryType) {
                continue;
            }
            // Entry rows are read from the header object by the entry entity's name.
            DynamicObjectCollection entryCollection = obj.getDynamicObjectCollection(entityType.getName());
            List<DynamicObject> entryList = sortCollection(entryCollection);
            CollectionField collectionField = new CollectionField();
            for (int i = 0; i < entryList.size(); i++) {
                DynamicObject entryObj = entryList.get(i);
                // Reset on each row because subEntryToDataRowList leaves parentObj pointing at the
                // previous entry row; without this, entry fields would get the wrong parent.
                parentObj = obj;
                DataRowSet entryRow = dyObjToDataRowSet(entryObj, queryField);
                // Written after conversion, so it overrides any stored seq value with the 1-based
                // position after sorting: stored seq values 5 and 2 sort to 2, 5 and print as 1,
                // 2.
                entryRow.put("seq", new IntegerField(i + 1));
                collectionField.add(entryRow);
                // The full child list is passed; the callee keeps only sub-entries whose parent is
                // this entry.
                subEntryToDataRowList(entryRow, entryObj, (EntryType) entityType, childrenDs);
            }
            // An entry with no rows still gets an empty CollectionField under its name.
            rowSet.put(entityType.getName(), collectionField);
        }
        return rowSet;
    }

    // 有seq属性时按seq排序，否则保持原顺序
    private List<DynamicObject> sortCollection(DynamicObjectCollection entryCollection) {
        // Sorting uses stream().sorted, which is stable, so rows with equal seq keep their
        // original order; the collection itself is never reordered, a new list is returned either
        // way.
        DynamicObjectType dynamicObjectType = entryCollection.getDynamicObjectType();
        List<DynamicObject> entryList = null;
        if (dynamicObjectType.getProperty("seq") != null) {
            entryList = entryCollection.stream().sorted(new Comparator<DynamicObject>() {

                @Override
                public int compare(DynamicObject o1, DynamicObject o2) {
                    // Integer.compare avoids the overflow a subtraction of two seq values could
                    // cause.
                    return Integer.compare(o1.getInt("seq"), o2.getInt("seq"));
                }
            }).collect(Collectors.toList());
        } else {
            entryList = entryCollection.stream().collect(Collectors.toList());
        }
        return entryList;
    }

    /**
     * Unlike the public overload, this leaves headerObj and parentObj untouched, so rows are
     * converted in whatever context the caller has set.
     */
    private DataRowSet dyObjToDataRowSet(DynamicObject obj, List<String> queryField) {
        DataRowSet dataRowSet = new DataRowSet();
        return toDataRowSet(dataRowSet, obj, queryField);
    }

    /**
     * Standalone conversion of one object: header and parent both become obj, so no entry context
     * carries over from earlier calls.
     */
    public DataRowSet toDataRowSet(DynamicObject obj, List<String> queryField) {
        DataRowSet dataRowSet = new DataRowSet();
        headerObj = obj;
        parentObj = obj;
        return toDataRowSet(dataRowSet, obj, queryField);
    }

    // 处理单据体的子单据体
    private void subEntryToDataRowList(DataRowSet entryDataRowSet, DynamicObject entryObj, EntryType entryType, List<PrtDataSource> childrenDs) {
        // Sub-entry fields get the entry row as parent; the value stays set after return, which is
        // why toDataRowSet resets it before each entry row.
        parentObj = entryObj;
        for (PrtDataSource prtDs : childrenDs) {
            EntityType tempEntryType = getEntityType(prtDs.getDsName());
            // Only sub-entry types whose parent entry name equals this entry's name are nested
            // here.
            if (!(tempEntryType instanceof SubEntryType)) {
                continue;
            }
            SubEntryType subEntryType = (SubEntryType) tempEntryType;
            String parentName = subEntryType.getParent().getName();
            if (!StringUtils.equals(parentName, entryType.getName())) {
                continue;
            }
            DynamicObjectCollection subCollection = entryObj.getDynamicObjectCollection(subEntryType.getName());
            List<DynamicObject> entryList = sortCollection(subCollection);
            List<DataRowSet> dataRowSets = new ArrayList<>(entryList.size());
            for (int i = 0; i < entryList.size(); i++) {
                DynamicObject subObj = entryList.get(i);
                // Sub-entry rows use only their own data source's query fields; no id is added for
                // them.
                DataRowSet rowSet = dyObjToDataRowSet(subObj, prtDs.getQueryField());
                rowSet.put("seq", new IntegerField(i + 1));
                dataRowSets.add(rowSet);
            }
            // One CollectionField per matching sub-entry, stored on the entry row under the
            // sub-entry name, even when it has no rows.
            entryDataRowSet.put(subEntryType.getName(), new CollectionField(dataRowSets));
        }
    }

    // 将对象中查询的字段逐个转换为Field并放入dataRowSet
    private DataRowSet toDataRowSet(DataRowSet dataRowSet, DynamicObject obj, List<String> queryField) {
        // distinct keeps first-occurrence order, so a key listed twice is converted and put once.
        queryField = queryField.stream().distinct().collect(Collectors.toList());
        // 处理数据
        for (String queryKey : queryField) {
            PropertyObject propObject = getPropObject(obj, queryKey);
            // A path that resolves to nothing becomes an empty text field instead of being left
            // out of the row.
            if (propObject == null) {
                dataRowSet.put(queryKey, new TextField(""));
                continue;
            }
            Object value = propObject.getValue();
            Field field = null;
            // A null value bypasses the converter and uses the shared NullField instance.
            if (value == null) {
                field = nullField;
                dataRowSet.put(queryKey, field);
                continue;
            }
            // 转换器入参
            ConvertParam convertParam = new ConvertParam();
            convertParam.setFieldKey(queryKey);
            convertParam.setCurObj(obj);
            convertParam.setHeaderObj(headerObj);
            convertParam.setParentObj(parentObj);
            convertParam.setPropObject(propObject);
            field = PropConvertProxy.convertToField(convertParam);
            dataRowSet.put(queryKey, field);
        }
        return dataRowSet;
    }

    /**
     * Only the text after the last dot is used: "billhead.entryentity" looks up "entryentity"; a
     * name without a dot is used whole, and an unknown name returns null.
     */
    private EntityType getEntityType(String dsName) {
        Map<String, EntityType> allEntities = this.mainEntityType.getAllEntities();
        String dsKey = dsName.substring(dsName.lastIndexOf('.') + 1);
        return allEntities.get(dsKey);
    }

    /**
     * Single shared instance obtained once from NullField.get() and reused for every null value.
     */
    private NullField nullField = NullField.get();

    /**
     * Splits on literal dots, e.g. "material.name" becomes ["material", "name"], and resolves from
     * the first segment.
     */
    public PropertyObject getPropObject(DynamicObject obj, String propKey) {
        String[] props = propKey.split("\\.");
        return getPropObject(obj, props, 0);
    }

    /**
     * 根路径获取值
     *
     * @param obj：当前对象
     * @param props：按 . 拆分后的取值路径
     * @param index：路径数组下标
     */
    private PropertyObject getPropObject(DynamicObject obj, String[] props, int index) {
        // Resolves one segment per call, recursing into referenced objects until a plain value is
        // reached.
        String prop = props[index];
        DynamicProperty property = obj.getDynamicObjectType().getProperty(prop);
        // An unknown segment yields an empty text value rather than null, so the row still
        // receives a field.
        if (property == null) {
            return new PropertyObject(new TextProp(), "");
        }
        Object value = property.getValue(obj);
        if (prop == null) {
            return null;
        } else if (property instanceof ItemClassProp) {
            PropertyObject propertyObject;
            Object pkId = value;
            // 核算属性的值为没有表单类型主键
            propertyObject = new PropertyObject(new TextProp(), "");
            if (pkId == null) {
                return propertyObject;
            }
            ItemClassProp itemClassProp = (ItemClassProp) property;
            String typeFieldKey = itemClassProp.getTypePropName();
            String formId = obj.getString(typeFieldKey);
            if (StringUtils.isNotBlank(formId)) {
                String suffixKey = props[index + 1];
                // Cache keys join form id, key and suffix with underscores: form "f1", key 100,
                // suffix "name" gives "f1_100_name".
                String keyPrefix = formId + '_' + pkId + '_';
                String key = keyPrefix + suffixKey;
                // On a miss, name and number are loaded together and both cached, so the other
                // suffix is a hit next time; a missing record caches empty strings, so it is not
                // loaded again.
                if (!itemClassValueMap.containsKey(key)) {
                    BasedataEntityType ty = (BasedataEntityType) EntityMetadataCache.getDataEntityType(formId);
                    String nameProperty = ty.getNameProperty();
                    String numberProperty = ty.getNumberProperty();
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(pkId, formId, nameProperty + "," + numberProperty);
                    if (dynamicObject == null) {
                        itemClassValueMap.put(keyPrefix + "number", "");
                        itemClassValueMap.put(keyPrefix + "name", "");
                        return propertyObject;
                    }
                    Object numberVal = dynamicObject.get(numberProperty);
                    Object nameVal = dynamicObject.get(nameProperty);
                    itemClassValueMap.put(keyPrefix + "number", numberVal);
                    itemClassValueMap.put(keyPrefix + "name", nameVal);
                }
                // A suffix other than name or number finds nothing in the cache and yields a text
                // value of null.
                value = itemClassValueMap.get(key);
                // Multilingual values keep a multilingual text property so converters can pick the
                // locale text.
                if (value instanceof OrmLocaleValue) {
                    propertyObject = new PropertyObject(new MuliLangTextProp(), value);
                } else {
                    propertyObject = new PropertyObject(new TextProp(), value);
                }
            }
            return propertyObject;
        } else if (value instanceof DynamicObject && !(property instanceof FlexProp)) {
            PropertyObject propertyObject = getPropObject((DynamicObject) value, props, ++index);
            return propertyObject;
        } else {
            // Leaf case: the real property and its value go to the converter.
            PropertyObject propertyObject = new PropertyObject(property, value);
            return propertyObject;
        }
    }

    /**
     * For each used key, adds the key with its entity path prefix ("entry.sub." for a sub-entry,
     * "entry." for an entry, none for the bill head) plus helper fields the converters read. The
     * helpers are reference ids, currency or unit fields behind decimals, the organization behind
     * dates, multi-basedata names, flex values and item-class type fields. The input set is not
     * changed; a new set is returned.
     */
    public static Set<String> extendFields(Set<String> usedFields, MainEntityType mainEntityType, EntityType entityType) {
        Set<String> newFields = new HashSet<>(usedFields.size());
        Iterator<String> usedIt = usedFields.iterator();
        while (usedIt.hasNext()) {
            String usedKey = usedIt.next();
            String prefix = "";
            if (entityType instanceof SubEntryType) {
                prefix = entityType.getParent().getName() + "." + entityType.getName() + ".";
                newFields.add(prefix + usedKey);
            } else if (entityType instanceof EntryType) {
                prefix = entityType.getName() + ".";
                newFields.add(prefix + usedKey);
            } else if (entityType instanceof BillEntityType) {
                newFields.add(usedKey);
            }

            String fkey = usedKey;
            String otherkey = "";
            // Only the first two segments are kept as fkey and otherkey. In an entry,
            // "material.name" adds "entry.material.id" and "a.b.c" adds "entry.a.b.id"; outside
            // entries only three-segment keys add an id.
            if (fkey.contains(".")) {
                String[] strs = fkey.split("\\.");
                fkey = strs[0];
                otherkey = strs[1];
                if (entityType instanceof EntryType) {
                    if (strs.length == 2) {
                        newFields.add(prefix + fkey + ".id");
                    }

                    if (strs.length == 3) {
                        newFields.add(prefix + fkey + "." + otherkey + ".id");
                    }
                } else {
                    if (strs.length == 3) {
                        newFields.add(fkey + "." + otherkey + ".id");
                    }
                }
            }

            // Helper fields are chosen by the type of the property named by the first segment;
            // keys whose first segment is not a property of this entity add nothing more.
            DynamicProperty prop = entityType.getProperty(fkey);
            if (prop != null) {
                DynamicProperty controlProp;
                // The controlling field is searched in this entity, then the main entity, then,
                // for a sub-entry, its parent entry.
                if (prop instanceof DecimalProp) {
                    String controlPropName = ((DecimalProp) prop).getControlPropName();
                    controlProp = entityType.getProperty(controlPropName);
                    if (controlProp == null) {
                        controlProp = mainEntityType.getProperty(controlPropName);
                    }

                    if (controlProp == null && entityType instanceof SubEntryType) {
                        EntryType entryType = (EntryType) entityType.getParent();
                        controlProp = entryType.getProperty(controlPropName);
                    }

                    // Only a currency or unit control field with an alias counts; every aliased
                    // property of its basedata type is then added under the control field's own
                    // entity prefix.
                    boolean isControled = controlProp != null && controlProp.getAlias() != null && (controlProp instanceof CurrencyProp || controlProp instanceof UnitProp);
                    if (isControled) {
                        String prfix = getPrefix(controlProp);
                        BasedataProp bsdProp = (BasedataProp) controlProp;
                        MainEntityType bdType2 = (MainEntityType) bsdProp.getComplexType();//得到基础资料类型
                        Iterator propIt = bdType2.getProperties().iterator();

                        while (propIt.hasNext()) {
                            IDataEntityProperty pop = (IDataEntityProperty) propIt.next();
                            if (!StringUtils.isBlank(pop.getAlias())) {
                                String bsdKey = prfix + bsdProp.getName() + "." + pop.getName();
                                newFields.add(bsdKey);
                            }
                        }
                    }
                } else if (prop instanceof DateTimeProp) {
                    // A date with no related org falls back to the main org; that field is
                    // searched in the same order as for decimals and added with its entity prefix.
                    String relateOrgKey = ((DateTimeProp) prop).getRelateOrg();
                    if (StringUtils.isBlank(relateOrgKey)) {
                        relateOrgKey = mainEntityType.getMainOrg();
                    }

                    controlProp = entityType.getProperty(relateOrgKey);
                    if (controlProp == null) {
                        controlProp = mainEntityType.getProperty(relateOrgKey);
                    }

                    if (controlProp == null && entityType instanceof SubEntryType) {
                        EntryType entryType = (EntryType) entityType.getParent();
                        controlProp = entryType.getProperty(relateOrgKey);
                    }

                    boolean isControled = controlProp != null && controlProp.getAlias() != null;
                    if (isControled) {
                        String pfix = getPrefix(controlProp);
                        String orgKey = pfix + controlProp.getName();
                        newFields.add(orgKey);
                    }
                } else if (prop instanceof MulBasedataProp) {
                    // Multi-basedata values are printed through their name field, reached as
                    // "<field>.fbasedataid.<name>"; attachments also need creation time and size.
                    RefEntityType basedataDT = (RefEntityType) ((MulBasedataProp) prop).getComplexType();
                    String nameProperty = basedataDT.getNameProperty();
                    String suffix = ".fbasedataid." + nameProperty;
                    newFields.add(prefix + prop.getName() + suffix);
                    if (prop instanceof AttachmentProp) {
                        newFields.add(prefix + prop.getName() + ".fbasedataid.createtime");
                        newFields.add(prefix + prop.getName() + ".fbasedataid.size");
                    }
                } else if (prop instanceof FlexProp) {
                    // Flex fields print their "value" member and also need the base property key
                    // they reference.
                    FlexProp flexP = (FlexProp) prop;
                    String refBsdKey = flexP.getBasePropertyKey();
                    String nameProp = "value";
                    if (entityType instanceof EntryType) {//单据体
                        newFields.add(prefix + prop.getName() + "." + nameProp);
                        if (StringUtils.isNotBlank(refBsdKey) && !newFields.contains(refBsdKey)) {
                            newFields.add(prefix + refBsdKey);
                        }
                    } else {
                        newFields.add(prop.getName() + "." + nameProp);
                        if (StringUtils.isNotBlank(refBsdKey)) {
                            newFields.add(refBsdKey);
                        }
                    }
                } else if (prop instanceof ItemClassProp) {
                    //获取类型字段名称
                    String typePropName = ((ItemClassProp) prop).getTypePropName();
                    // The type field is matched by name, ignoring case, among all main entity
                    // fields, so it must exist there.
                    IDataEntityProperty po = mainEntityType.getAllFields().values().stream().filter((p) -> {
                        return p.getName().equalsIgnoreCase(typePropName);
                    }).findFirst().get();
                    String typeFiled = "";
                    // A head-level type field gives unprefixed keys; otherwise the type field's
                    // entity prefix is used. The dotted key and its id variants are removed
                    // because the item-class field is resolved whole.
                    if (po != null && po.getParent() instanceof BillEntityType) {
                        typeFiled = typePropName;
                        newFields.add(prop.getName());
                        newFields.remove(usedKey);
                        newFields.remove(usedKey + ".id");
                    } else {
                        String prfix = getPrefix(po);
                        typeFiled = prfix + typePropName;
                        newFields.add(prfix + prop.getName());
                        newFields.remove(prfix + usedKey);
                        newFields.remove(prfix + prop.getName() + ".id");
                    }

                    // The type field is queried because getPropObject reads it to find the form id
                    // of the item-class value.
                    newFields.add(typeFiled);
                } else if (prop instanceof BasedataProp) {
                    // For a basedata key, the second segment is checked on the basedata's dynamic
                    // type; if it is absent there, the full metadata is loaded by type name and
                    // checked. A multi-basedata target adds its name path.
                    BasedataProp basedataProp = (BasedataProp) prop;
                    DynamicObjectType complexType = basedataProp.getDynamicComplexPropertyType();
                    DynamicProperty property = complexType.getProperty(otherkey);
                    String name = complexType.getName();
                    if (property instanceof MulBasedataProp) {
                        RefEntityType basedataDT = (RefEntityType) ((MulBasedataProp) property).getComplexType();
                        String nameProperty = basedataDT.getNameProperty();
                        String suffix = ".fbasedataid." + nameProperty;
                        newFields.add(usedKey + suffix);
                    } else if (property == null) {
                        MainEntityType dataEntityType = (MainEntityType) EntityMetadataCache.getDataEntityType(name);
                        DynamicProperty endProp = dataEntityType.getProperty(otherkey);
                        if (endProp instanceof MulBasedataProp) {
                            RefEntityType basedataDT = (RefEntityType) ((MulBasedataProp) endProp).getComplexType();
                            String nameProperty = basedataDT.getNameProperty();
                            String suffix = ".fbasedataid." + nameProperty;
                            newFields.add(usedKey + suffix);
                        }
                    }
                }
            }
        }

        return newFields;
    }


    /**
     * Examples: a sub-entry field gives "entry.sub.", an entry field gives "entry.", any other
     * parent or null gives "".
     */
    private static String getPrefix(IDataEntityProperty property) {
        String prefix = "";
        if (property == null) {
            return prefix;
        }
        IDataEntityType parent = property.getParent();
        if (parent instanceof SubEntryType) {
            prefix = parent.getParent().getName() + "." + parent.getName() + ".";
        } else if (parent instanceof EntryType) {
            prefix = parent.getName() + ".";
        }
        return prefix;
    }

    public DynamicObject getHeaderObj() {
        return headerObj;
    }

    /**
     * Overwritten by either public toDataRowSet overload, so a value set here is replaced when a
     * conversion starts.
     */
    public void setHeaderObj(DynamicObject headerObj) {
        this.headerObj = headerObj;
    }

    public DynamicObject getParentObj() {
        return parentObj;
    }

    /**
     * Also replaced by toDataRowSet and subEntryToDataRowList while rows are converted.
     */
    public void setParentObj(DynamicObject parentObj) {
        this.parentObj = parentObj;
    }
}
