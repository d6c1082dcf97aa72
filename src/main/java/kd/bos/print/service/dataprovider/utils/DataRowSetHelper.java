/*
 * Converts a bill's DynamicObject into a DataRowSet tree of print fields, following the query
 * fields named by a print data source. toDataRowSet(obj, dataSource) builds the header row first.
 * For each child source that names an entry, it then adds a CollectionField of numbered entry rows
 * and nests matching sub-entry rows under each one. Every value is resolved by
 * DynamicObjectResolve and converted by PropConvertProxy, and date and time values get a display
 * mask that is looked up per form and cached. headerObj and parentObj are shared state read by
 * each conversion, and init must run before any child source is resolved.
 */
package kd.bos.print.service.dataprovider.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.service.dataprovider.PropertyObject;
import kd.bos.print.service.dataprovider.convert.ConvertParam;
import kd.bos.print.service.dataprovider.convert.PropConvertProxy;
import kd.bos.print.service.util.FormApUtil;

public class DataRowSetHelper {

    private static final Log logger = LogFactory.getLog(DataRowSetHelper.class);

    /**
     * Set only by init; getEntityType reads it for every child data source, so converting a data
     * source with children before init fails.
     */
    private MainEntityType mainEntityType;
    /**
     * headerObj is the root object and parentObj is the owner of the row being built; every
     * ConvertParam receives both.
     */
    private DynamicObject headerObj;
    private DynamicObject parentObj;
    private DynamicObjectResolve dynamicObjectResolve = new DynamicObjectResolve();

    /**
     * Maps a form id to its field-name-to-mask map. It is filled lazily by getFormat and kept for
     * the instance's lifetime, and a failed lookup caches an empty map as well.
     */
    private Map<String, Map<String, String>> formatMap = new HashMap<>(0);

    public void init(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    public DataRowSet toDataRowSet(DynamicObject obj, FormDataSource dataSource) {
        headerObj = obj;
        parentObj = obj;

        List<String> queryField = dataSource.getQueryField();
        // id is always queried so the header row carries the key; if the source already lists id,
        // the duplicate is dropped by the distinct step in the private toDataRowSet.
        queryField.add("id");
        // 先处理头字段
        DataRowSet rowSet = dyObjToDataRowSet(obj, queryField);
        // 然后处理分录字段
        List<PrtDataSource> childrenDs = dataSource.getChildrenDs();
        for (PrtDataSource childDs : childrenDs) {
            String dsName = childDs.getDsName();
            queryField = childDs.getQueryField();
            // 获取entityType，分录行还要加上序号seq
            EntityType entityType = getEntityType(dsName);
            // Only entry-level sources become entry collections here; sub-entries are handled
            // under their parent entry row, and attachment sources are skipped.
            if (entityType != null
                    // 不处理附件
                    && DsType.ATTACH != childDs.getDsType()
                    // 排除子单据体
                    && !(entityType instanceof SubEntryType)) {
                // The entity name doubles as the collection property on the header object and as
                // the key of the resulting collection in the header row.
                DynamicObjectCollection entryCollection = obj.getDynamicObjectCollection(entityType.getName());
                CollectionField collectionField = new CollectionField();
                for (int i = 0; i < entryCollection.size(); i++) {
                    DynamicObject entryObj = entryCollection.get(i);
                    // Reset for each entry because subEntryToDataRowList leaves parentObj pointing
                    // at the previous entry object.
                    parentObj = obj;
                    DataRowSet entryRow = dyObjToDataRowSet(entryObj, queryField);
                    // seq is the 1-based position in the collection, so the third entry gets 3; it
                    // is put after conversion and replaces any queried seq value.
                    entryRow.put("seq", new IntegerField(i + 1));
                    collectionField.add(entryRow);
                    // 处理单据体下层分录字段
                    subEntryToDataRowList(entryRow, entryObj, (EntryType) entityType, childrenDs);
                }
                rowSet.put(entityType.getName(), collectionField);
            }
        }
        return rowSet;
    }

    private DataRowSet dyObjToDataRowSet(DynamicObject obj, List<String> queryField) {
        DataRowSet dataRowSet = new DataRowSet();
        return toDataRowSet(dataRowSet, obj, queryField);
    }

    /**
     * Flat variant for a single object: header and parent are the object itself, and no child
     * sources are processed.
     */
    public DataRowSet toDataRowSet(DynamicObject obj, List<String> queryField) {
        headerObj = obj;
        parentObj = obj;

        DataRowSet dataRowSet =  new DataRowSet();
        return toDataRowSet(dataRowSet, obj, queryField);
    }

    /**
     * 构造单据体下层数据包列表
     * @param entryDataRowSet 单据体DataRowSet对象
     * @param obj 单据体DynamicObject对象
     * @param entryType 单据体Entity对象
     * @param childrenDs 数据源子数据源
     */
    private void subEntryToDataRowList(DataRowSet entryDataRowSet, DynamicObject obj, EntryType entryType,
                                       List<PrtDataSource> childrenDs) {
        // Runs over all child sources for every entry row, keeping only sub-entries whose parent
        // name equals this entry's name.
        for (PrtDataSource prtDs : childrenDs) {
            EntityType tempEntryType = getEntityType(prtDs.getDsName());
            // 将parentObj设为当前单据体对象，供下层分录字段取值
            parentObj = obj;
            if (tempEntryType instanceof SubEntryType) {
                SubEntryType subEntryType = (SubEntryType) tempEntryType;
                String parentName = subEntryType.getParent().getName();
                if (StringUtils.equals(parentName, entryType.getName())) {
                    DynamicObjectCollection subCollection = obj.getDynamicObjectCollection(subEntryType.getName());
                    List<DataRowSet> dataRowSets = new ArrayList<>(16);
                    for (int i = 0; i < subCollection.size(); i++) {
                        DynamicObject subObj = subCollection.get(i);
                        DataRowSet rowSet = dyObjToDataRowSet(subObj,prtDs.getQueryField());
                        // Numbering restarts at 1 within each entry row's sub-entries.
                        rowSet.put("seq", new IntegerField(i + 1));
                        dataRowSets.add(rowSet);
                    }
                    // An entry with no sub rows still gets an empty CollectionField under the
                    // sub-entry name.
                    entryDataRowSet.put(subEntryType.getName(), new CollectionField(dataRowSets));
                }
            }
        }
    }

    private DataRowSet toDataRowSet(DataRowSet dataRowSet, DynamicObject obj, List<String> queryField) {
        // 去重
        queryField = queryField.stream().distinct().collect(Collectors.toList());
        for (String queryKey : queryField) {
            PropertyObject propObject = dynamicObjectResolve.getPropObject(obj,queryKey);
            // Every queried key gets a value in the row; a missing property object becomes a
            // NullField rather than an absent key.
            if (propObject == null) {
                dataRowSet.put(queryKey, NullField.get());
                continue;
            }
            //格式化日期值
            DynamicProperty property = propObject.getProperty();
            if (property instanceof TimeProp || property instanceof DateTimeProp) {
                String[] split = queryKey.split("\\.");
                // 取属性名
                String prop = split[split.length - 1];
                // getFormat may return null when the form defines no mask for the field.
                String format = getFormat(formatMap, prop, property);
                propObject.setFormat(format);
            }

            ConvertParam convertParam = new ConvertParam();
            convertParam.setFieldKey(queryKey);
            convertParam.setCurObj(obj);
            convertParam.setHeaderObj(headerObj);
            convertParam.setParentObj(parentObj);
            convertParam.setPropObject(propObject);

            Field field = PropConvertProxy.convertToField(convertParam);
            dataRowSet.put(queryKey, field);
        }
        return dataRowSet;
    }

    private EntityType getEntityType(String dsName) {
        Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
        // Takes the text after the last dot: "bill.entryentity" gives "entryentity"; with no dot,
        // lastIndexOf gives -1 and the whole name is used.
        String dsKey = dsName.substring(dsName.lastIndexOf('.') + 1);
        return allEntities.get(dsKey);
    }

    /**
     * Returns "" when prop is null or no form id can be found; otherwise it returns the cached
     * mask for prop, which is null if the form has none.
     */
    public static String getFormat(Map<String, Map<String, String>> formatMap, String prop, DynamicProperty property) {
        // 如果没有属性名称，那就是没有格式化
        if (prop == null) {
            return "";
        }
        IDataEntityType parent = property.getParent();
        String formId = getFormId(parent);
        if (StringUtils.isBlank(formId)) {
            return "";
        }
        Map<String, String> formats = formatMap.get(formId);
        // On the first request for a form, its masks are loaded once and stored, so later fields
        // of the same form reuse the map.
        if (formats == null) {
            Map<String, String> fieldFormatMap = getFieldMaskMap(formId);
            formatMap.put(formId, fieldFormatMap);
        }
        formats = formatMap.get(formId);
        return formats.get(prop);
    }

    /**
     * 获取formId
     * 根据当前属性的parent,获取bill对应的formId
     */
    private static String getFormId(IDataEntityType dynamicObjectType) {
        // Climbs at most two levels: a bill gives its own name, and an entry under a bill or under
        // another entry of a bill gives that bill's name; anything else gives "".
        if (dynamicObjectType instanceof BillEntityType) {
            return dynamicObjectType.getName();
        } else if (dynamicObjectType instanceof EntryType) {
            IDataEntityType parent = dynamicObjectType.getParent();
            if (parent instanceof BillEntityType) {
                return parent.getName();
            } else if (parent instanceof EntryType) {
                parent = parent.getParent();
                if (parent instanceof BillEntityType) {
                    return parent.getName();
                }
            }
        }
        return "";
    }

    /**
     * 获取元数据中单据中日期字段格式化字符串
     */
    private static Map<String, String> getFieldMaskMap(String formId) {
        try {
            return FormApUtil.dateFieldMaskMap(formId);
        } catch (Exception e) {
            logger.error(e);
            return new HashMap<>(0);
        }
    }


}
