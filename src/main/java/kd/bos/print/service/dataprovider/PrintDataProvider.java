/*
 * Supplies the print rows for a template's data sources, choosing the loader by source type: main
 * and reference form sources on bill or basedata entities are loaded here, custom sources go to a
 * plugin-aware provider, and approval sources go to workflow helpers. For form sources, queryData
 * collects header and entry fields from the source and its children, adds dependent fields through
 * extendFields, loads matching objects by filter and converts each one to a DataRowSet. It then
 * attaches attachment names, reorders main rows to the requested key order and may merge all rows
 * into one. The main entity type that queryData sets is shared state, read afterwards by
 * getEntityType, extendFields and the filter builder.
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
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.utils.ConfigConstUtil;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.importer.impl.R1PDataGrid_D2W;
import kd.bos.print.service.dataprovider.utils.DataRowSetHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.svc.acl.AclAdapter;

public class PrintDataProvider extends BaseDataProvider {

    private Log log = LogFactory.getLog(PrintDataProvider.class);
    private DataRowSetHelper dataHelper = new DataRowSetHelper();
    /**
     * Upper bound on the number of records a reference source may match; queryData counts the
     * records before loading and throws when the count goes over it.
     */
    private int refQueryCount = ConfigConstUtil.getRefQueryCount();

    /**
     * Main or reference sources whose entity is neither a bill nor a basedata type return the
     * empty list, as do any source types not handled here.
     */
    @Override
    protected List<DataRowSet> queryDateRowSets(PrtDataSource dataSource) {
        DsType dsType = dataSource.getDsType();
        if (dsType == DsType.MAIN || dsType == DsType.REF) {
            FormDataSource formDataSource = (FormDataSource) dataSource;
            MainEntityType mainEntityType = formDataSource.getMainEntityType();
            if (mainEntityType instanceof BillEntityType || mainEntityType instanceof BasedataEntityType) {
                return queryData(formDataSource);
            }
        } else if (dsType == DsType.CUSTOM) {
            CustomDataProvider dataProvider = new CustomDataProvider();
            // Passes this provider's plugin proxy to the custom provider before it loads data.
            dataProvider.setPluginProxy(getPluginProxy());
            return dataProvider.getData(dataSource);
        } else if (dsType == DsType.APPROVELINE) {
            return WorkflowDataProvider.getWorkflowApproveLine((WorkflowDataSource) dataSource);
        } else if (dsType == DsType.APPROVEACTIVITY) {
            return WorkflowDataProvider.getWorkflowApproveActivity((WorkflowDataSource) dataSource);
        }
        return Collections.emptyList();
    }


    /**
     * Takes the text after the last dot of a child source name as an entity key of the current
     * main entity, so "bill.entryentity" looks up "entryentity"; a name with no dot is used whole.
     * An unknown key gives null. setMainEntityType must have run first.
     */
    private EntityType getEntityType(String dsName) {
        Map<String, EntityType> allEntities = getMainEntityType().getAllEntities();
        String dsKey = dsName.substring(dsName.lastIndexOf('.') + 1);
        return allEntities.get(dsKey);
    }


    private List<DataRowSet> queryData(FormDataSource dataSource) {
        MainEntityType mainEntityType = dataSource.getMainEntityType();
        // Has to come before getEntityType and extendFields, which read this main entity type.
        setMainEntityType(mainEntityType);
        dataHelper.init(mainEntityType);

        List<String> queryField = dataSource.getQueryField();
        Set<String> querySetField = new HashSet<>();
        querySetField.addAll(queryField);
        // The primary key is always queried, because attachment lookup and sortRowSet match rows
        // by id.
        querySetField.add("id");
        List<PrtDataSource> childrenDs = dataSource.getChildrenDs();
        Set<String> attachKeys = new HashSet<>(16);
        // Attachment children only supply keys for the later attachment lookup; entry children add
        // their fields to the single header query as "<entry>.<field>" paths.
        for (PrtDataSource childDs : childrenDs) {
            if (DsType.ATTACH == childDs.getDsType()) {
                // 处理附件面板逻辑
                attachKeys.addAll(childDs.getQueryField());
                continue;
            }
            EntityType entityType = getEntityType(childDs.getDsName());
            if (entityType instanceof EntryType) {
                List<String> entryField = childDs.getQueryField();
                // id and seq are removed and then added back so each appears once, at the end of
                // the child's field list; seq is added only when the entry has that property. The
                // child's own list is changed in place.
                entryField.remove("id");
                entryField.remove("seq");
                querySetField.addAll(entryField);
                querySetField.add(entityType.getName() + ".id");
                entryField.add("id");
                if (entityType.getProperty("seq") != null) {
                    querySetField.add(entityType.getName() + ".seq");
                    entryField.add("seq");
                }
            }
        }
        List<QFilter> qFilters = new ArrayList<>();
        QFilter qFilter = dataSource.getQFilter();
        if (qFilter == null) {
            // Without a base filter nothing is loaded; the filter condition below can only narrow
            // the result further.
            return Collections.EMPTY_LIST;
        }
        qFilters.add(qFilter);
        FilterCondition filterCondition = dataSource.getFilterCondition();
        if (filterCondition != null) {
            FilterBuilder filterBuilder = new FilterBuilder(getMainEntityType(), filterCondition, true);
            filterBuilder.buildFilter(true);
            QFilter filter = filterBuilder.getQFilter();
            if (filter != null) {
                qFilters.add(filter);
            }
        }

        QFilter[] filters = qFilters.toArray(new QFilter[0]);
        StringBuilder orderBy = new StringBuilder();
        // Reference sources are counted first and ordered by primary key, descending. For example,
        // with a limit of 100 and 150 matches, the load is refused with an exception.
        if (dataSource instanceof RefDataSource) {
            ORM orm = ORM.create();
            int count = orm.count("printQueryData", getMainEntityType().getName(), filters);
            if (count > refQueryCount) {
                throw new KDBizException(String.format(ResManager.loadKDString("关联数据已超过%s条，请检查模板关联条件。",
                        "PrintDataProvider_0", "bos-print-service", new Object[0]), refQueryCount));
            }
            String idName = getMainEntityType().getPrimaryKey().getName();
            orderBy.append(idName).append(" desc");
        }

        // Besides widening the header fields, extendFields may add "<prop>.id" entries to the
        // query fields of child sources.
        Set<String> searchKeys = extendFields(querySetField, getMainEntityType(), dataSource);

        Map<Object, DynamicObject> dyMap = BusinessDataServiceHelper.loadFromCache(getMainEntityType().getName(), searchKeys.stream().collect(Collectors.joining(",")), filters, orderBy.toString());
        // Keys in map iteration order, as strings, so they can be matched against the attachment
        // data.
        List<String> ids = dyMap.entrySet().stream().map(item -> String.valueOf(item.getKey())).collect(Collectors.toList());
        Map<String, Map<String, List<String>>> dataMap = new HashMap<>();
        if (!attachKeys.isEmpty()) {
            dataMap = AttachDataProvider.getAttachPanelObjs(dataSource, ids, attachKeys);
        }

        List<DataRowSet> rowSetList = new ArrayList<>(dyMap.size());
        for (DynamicObject obj : dyMap.values()) {
            DataRowSet rowSet = dataHelper.toDataRowSet(obj, dataSource);
            // Names of all attachments under one key are joined with line breaks into a single
            // text field, so ["a.pdf","b.png"] becomes "a.pdf\nb.png"; keys with no data for this
            // row are skipped.
            if (!dataMap.isEmpty()) {
                String pk = String.valueOf(obj.getPkValue());
                Map<String, List<String>> data = dataMap.get(pk);
                if (data != null && !data.isEmpty()) {
                    for (String attachKey : attachKeys) {
                        if (data.containsKey(attachKey)) {
                            String attachName = StringUtils.join(data.get(attachKey).toArray(), "\n");
                            rowSet.put(attachKey, new TextField(attachName));
                        }
                    }
                }
            }
            rowSetList.add(rowSet);
        }
        // Only main sources are reordered to the key order they carry.
        if (dataSource instanceof MainDataSource) {
            sortRowSet(rowSetList, ((MainDataSource)dataSource).getSortPKIds());
        }

        // May reduce the list, in place, to a single merged row.
        mergePrint(dataSource, rowSetList);
        return rowSetList;
    }

    /**
     * 合并打印
     */
    private void mergePrint(FormDataSource dataSource, List<DataRowSet> rowSetList) {
        // Returns without change when the current template key has no merge-print entry, when
        // there are no rows, or when the source is not a main source.
        Set<String> dsSet = ExecuteContext.get().getHasMergePrintDsMap()
                .getOrDefault(ExecuteContext.get().getTplKey(), new HashSet<>(0));
        if (dsSet.isEmpty()) {
            return;
        }
        // 当前后的总单条数为0时不执行合并打印
        if (rowSetList.size() == 0) {
            return;
        }
        if (!(dataSource instanceof MainDataSource)) {
            return;
        }
        List<String> queryField = dataSource.getQueryField();
        Set<String> querySetField = new HashSet<>();
        querySetField.addAll(queryField);
        // The first row is the merge target: entry rows of every later row are appended to its
        // collections, and then the list keeps only that row.
        DataRowSet dataRowSet = rowSetList.get(0);
        List<PrtDataSource> childrenDs = dataSource.getChildrenDs();
        // For each row, every merge-enabled entry child copies that row's header values onto its
        // entry lines under merged head-field names, so each line keeps the header of the document
        // it came from. Three documents with 2, 1 and 4 lines become one row with 7 lines.
        for (int i = 0; i < rowSetList.size(); i++) {
            DataRowSet mergeData = rowSetList.get(i);
            for (PrtDataSource childDs : childrenDs) {
                String dsName = childDs.getDsName();
                EntityType entityType = getEntityType(dsName);
                if (entityType == null) {
                    continue;
                }
                if (DsType.ATTACH == childDs.getDsType()) {
                    continue;
                }
                if (!childDs.isMergePrint()) {
                    continue;
                }
                // Subentry rows are only given header values here; this branch does not append
                // them to the first row.
                if (entityType instanceof SubEntryType) {
                    mergeHeadFieldToSubEntry(querySetField, mergeData, entityType);
                    continue;
                }
                CollectionField collectionField = dataRowSet.getCollectionField(entityType.getName());
                List<DataRowSet> mergeValue = mergeData.getCollectionField(entityType.getName()).getValue();
                for (DataRowSet rowSet : mergeValue) {
                    for (String headField : querySetField) {
                        rowSet.put(R1PDataGrid_D2W.getMergeHeadField(headField), mergeData.getField(headField));
                    }
                }
                // The first row's own lines are already in the target collection, so appending
                // them again would duplicate them.
                if (i == 0) {
                    continue;
                }
                List<DataRowSet> value = collectionField.getValue();
                value.addAll(mergeValue);
            }
        }
        rowSetList.clear();
        rowSetList.add(dataRowSet);
    }

    /**
     * Walks the parent entry rows of one document and copies its header fields onto every subentry
     * row under merged names. It returns early when the parent entry is empty and skips entry rows
     * without subentries.
     */
    private void mergeHeadFieldToSubEntry(Set<String> querySetField, DataRowSet mergeData, EntityType entityType) {
        String name = entityType.getParent().getName();
        CollectionField entry = mergeData.getCollectionField(name);
        List<DataRowSet> entryValue = entry.getValue();
        if (CollectionUtils.isEmpty(entryValue)) {
            return;
        }
        for (int j = 0; j < entryValue.size(); j++) {
            DataRowSet rowSet = entryValue.get(j);
            CollectionField subEntry = rowSet.getCollectionField(entityType.getName());
            List<DataRowSet> subEntryValue = subEntry.getValue();
            if (CollectionUtils.isEmpty(subEntryValue)) {
                continue;
            }
            for (DataRowSet subRow : subEntryValue) {
                for (String headField : querySetField) {
                    subRow.put(R1PDataGrid_D2W.getMergeHeadField(headField), mergeData.getField(headField));
                }
            }
        }
    }

    /**
     * 扩展字段
     */
    private Set<String> extendFields(Set<String> usedFields, MainEntityType mainEntityType, FormDataSource dataSource) {
        // Maps the name of the source itself and of each child source to that source, so a
        // basedata field can register its id on the source whose name getDsName gives it.
        Map<String, PrtDataSource> dsMap = new HashMap<>(4);
        for (PrtDataSource ds : dataSource.getChildrenDs()) {
            dsMap.put(ds.getDsName(), ds);
        }
        dsMap.put(dataSource.getDsName(), dataSource);

        Iterator<String> it = usedFields.iterator();
        List<String> controlFields = new ArrayList<>(10);
        Set<String> itemClassFields = new HashSet<>(16);
        Set<String> flexRefBaseDataSet = new HashSet<>(16);

        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
        while (it.hasNext()) {
            String fieldKey = it.next();
            // Only the first path segment is looked up, so "customer.name" resolves the property
            // "customer".
            String[] fieldKeyArr = fieldKey.split("\\.");
            String usedKey = fieldKeyArr[0];
            IDataEntityProperty property = allFields.get(usedKey);

            // Fields that another field depends on are collected for the query: a decimal's
            // control property, an item class's type property and a date-time's related
            // organization.
            if (property instanceof DecimalProp) {
                DecimalProp decimalProp = (DecimalProp) property;
                String controlPropName = decimalProp.getControlPropName();
                if (StringUtils.isNotBlank(controlPropName)) {
                    controlFields.add(controlPropName);
                }
            } else if (property instanceof ItemClassProp) {
                String typePropName = ((ItemClassProp) property).getTypePropName();
                controlFields.add(typePropName);
                itemClassFields.addAll(getItemClassNameAndNumberField(allFields, property, typePropName));
            } else if (property instanceof DateTimeProp) {
                DateTimeProp dateTimeProp = (DateTimeProp) property;
                String relateOrg;
                if (StringUtils.isNotBlank(relateOrg = dateTimeProp.getRelateOrg())) {
                    controlFields.add(relateOrg);
                }
            }

            // For a basedata property with a matching source, "<prop>.id" is appended to that
            // source's query fields.
            if (property instanceof BasedataProp) {
                String dsName = getDsName(property);
                PrtDataSource prtDataSource = dsMap.get(dsName);
                if (prtDataSource != null) {
                    prtDataSource.getQueryField().add(property.getName() + ".id");
                }
            }

            if (property instanceof FlexProp) {
                FlexProp flexProp = (FlexProp) property;
                String basePropertyKey = flexProp.getBasePropertyKey();
                flexRefBaseDataSet.add(basePropertyKey);
            }

        }
        // Collected fields are added only after the loop, because adding to the HashSet while its
        // iterator is running would throw ConcurrentModificationException.
        usedFields.addAll(controlFields);
        String mainOrg = mainEntityType.getMainOrg();
        if (StringUtils.isNotBlank(mainOrg)) {
            usedFields.add(mainOrg);
        }
        String versionControlField = AclAdapter.getBasedataVersionService().getVersionControl(mainEntityType);
        if (StringUtils.isNotBlank(versionControlField)) {
            usedFields.add(versionControlField);
        }
        usedFields.addAll(flexRefBaseDataSet);

        // Item class name and number paths go into the returned set only; the caller's usedFields
        // set does not receive them.
        Set<String> returnFields = new HashSet<>(16);
        returnFields.addAll(usedFields);
        returnFields.addAll(itemClassFields);
        return returnFields;
    }


    /**
     * 获取实体类型为引用类型的名称字段和编码字段
     */
    private Set<String> getItemClassNameAndNumberField(Map<String, IDataEntityProperty> allFields, IDataEntityProperty property, String typePropName) {
        // For each basedata item type of the type property, adds "<prop>.<name property>" and
        // "<prop>.<number property>". A prop "item" whose types use "name" and "number" gives
        // item.name and item.number. Blank properties and non-basedata types are skipped. The set
        // is empty when the type property is not an ItemClassTypeProp.
        Set<String> itemClassFields = new HashSet<>(16);
        IDataEntityProperty itemclassType = allFields.get(typePropName);

        if (itemclassType instanceof ItemClassTypeProp) {
            ItemClassTypeProp itemClassTypeProp = (ItemClassTypeProp) itemclassType;
            Map<String, DynamicObjectType> itemTypes = itemClassTypeProp.getItemTypes();
            for (DynamicObjectType dynamicObjectType : itemTypes.values()) {
                if (dynamicObjectType instanceof BasedataEntityType) {
                    BasedataEntityType refEntityType = (BasedataEntityType) dynamicObjectType;
                    String nameProperty = refEntityType.getNameProperty();
                    if (StringUtils.isNotBlank(nameProperty)) {
                        itemClassFields.add(property.getName() + "." + nameProperty);
                    }
                    String numberProperty = refEntityType.getNumberProperty();
                    if (StringUtils.isNotBlank(numberProperty)) {
                        itemClassFields.add(property.getName() + "." + numberProperty);
                    }
                }
            }
        }
        return itemClassFields;

    }


    /**
     * 处理排序
     */
    private void sortRowSet(List<DataRowSet> rowSetList, List<Object> sortPKIds) {
        // Orders rows by the index of their "id" value in sortPKIds. With sortPKIds [7,3,5], rows
        // with ids 5,7,3 become 7,3,5. An id not found, including one of a different type that
        // equals no element, gets -1 and sorts first. The sort is stable, so such rows keep their
        // relative order.
        Collections.sort(rowSetList, new Comparator<DataRowSet>() {
            @Override
            public int compare(DataRowSet o1, DataRowSet o2) {
                Field fieldOne = o1.getField("id");
                Object valueOne = fieldOne.getValue();
                Field fieldTwo = o2.getField("id");
                Object valueTwo = fieldTwo.getValue();
                int io1 = sortPKIds.indexOf(valueOne);
                int io2 = sortPKIds.indexOf(valueTwo);
                return io1 - io2;
            }
        });
    }


}
