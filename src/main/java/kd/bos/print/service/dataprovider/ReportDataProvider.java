/*
 * Builds print data for a report form: a custom data source is handed to CustomDataProvider, while
 * a main data source is filled from the live report view found by its page id. Every row of the
 * report list model becomes a DataRowSet numbered by a 1-based seq field, and that one list is
 * attached under each child data source's short name in a single result row. The report's filter
 * values are first written into the first report row, and the main source's filter fields are then
 * read back from that row into the result row. dataHelper is initialised with the main entity type
 * before any row is converted.
 */
package kd.bos.print.service.dataprovider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.service.dataprovider.utils.DataRowSetHelper;

/**
 * 报表单据查询数据提供类
 *
 */
public class ReportDataProvider extends BaseDataProvider {

    private static final Log log = LogFactory.getLog(ReportDataProvider.class);
    /**
     * 数据转换处理帮助类
     */
    private DataRowSetHelper dataHelper = new DataRowSetHelper();

    /**
     * Tries the view with plugins first. When that view is null, or the lookup throws, it falls
     * back to the view without plugins, and any exception from the fallback propagates to the
     * caller.
     */
    private IFormView getFormView(String pageId) {
        try {
            IFormView view = SessionManager.getCurrent().getView(pageId);
            if (view != null) {
                return view;
            }
            return SessionManager.getCurrent().getViewNoPlugin(pageId);
        } catch (Exception e) {
            log.warn(e);
            return SessionManager.getCurrent().getViewNoPlugin(pageId);
        }
    }

    /**
     * 查询表数据
     *
     * @param prtDataSource 打印数据源
     * @return 打印数据集合
     */
    @Override
    protected List<DataRowSet> queryDateRowSets(PrtDataSource prtDataSource) {
        // The custom provider reuses this provider's plugin proxy, and its result is returned as
        // is.
        if (prtDataSource.getDsType() == DsType.CUSTOM) {
            CustomDataProvider dataProvider = new CustomDataProvider();
            dataProvider.setPluginProxy(this.getPluginProxy());
            return dataProvider.getData(prtDataSource);
        }

        List<DataRowSet> rowSetList = new ArrayList<>(1);
        // Any non-custom source that is not a MainDataSource yields an empty list.
        if (!(prtDataSource instanceof MainDataSource)) {
            return rowSetList;
        }
        // 返回结果集只有一行DataRowSet
        DataRowSet resultRow = new DataRowSet();
        MainDataSource dataSource = (MainDataSource) prtDataSource;

        // 过滤字段
        List<String> filterFields = dataSource.getQueryField();

        // 报表需要分录的字段
        List<String> reportEntryFields = dataSource.getChildrenDs().stream().flatMap(childDs -> childDs.getQueryField().stream()).collect(Collectors.toList());

        // If the view is not a ReportView, which includes null, the list is returned empty,
        // without even an empty result row.
        IFormView rptFormView = getFormView(dataSource.getPageId());
        if (rptFormView instanceof ReportView) {
            ReportListModel listModel = (ReportListModel) ((ReportView) rptFormView).getReportList().getReportModel();

            // 获取过滤字段的值，在后面需要将该值赋到对应的vo对象中去，并且转为map
            LinkedHashMap<String, Object> filterValueMap = listModel.getReportQueryParam().getFilter().getFilterItems()
                    .stream().filter(f -> StringUtils.isNotBlank(f.getPropName()) && f.getValue() != null)
                    .collect(Collectors.toMap(FilterItemInfo::getPropName, FilterItemInfo::getValue, (t1, t2) -> t2, LinkedHashMap::new));

            // This must run before any toDataRowSet call below, because the conversions depend on
            // it.
            dataHelper.init(dataSource.getMainEntityType());

            // Fetches every row, from index 0 up to the model's row count.
            DynamicObjectCollection dynamicObjects = listModel.getRowData(0, listModel.getRowCount());

            List<DataRowSet> reportRows = new ArrayList<>(listModel.getRowCount());
            // 默认填充第一行，过滤字段的数据
            DynamicObject dynamicObject = null;
            // With no rows, the child collections below are still added but are empty, and no
            // filter fields are written.
            if (dynamicObjects.size() > 0) {
                dynamicObject = dynamicObjects.get(0);
                assert dynamicObject != null;
                for (int i = 0; i < dynamicObjects.size(); i++) {
                    DynamicObject obj = dynamicObjects.get(i);
                    // 只对第一行赋过滤字段的值
                    if (i == 0) {
                        // ItemClassProp类型的字段放到最后赋值
                        Iterator<Map.Entry<String, Object>> iterator = filterValueMap.entrySet().iterator();
                        List<Map.Entry<String, Object>> itemClassProps = new ArrayList<>(5);
                        while (iterator.hasNext()) {
                            Map.Entry<String, Object> entry = iterator.next();
                            // Filter entries whose property on the item type is an ItemClassProp
                            // are deferred until all other entries have been set. Only the order
                            // changes, and each entry is still applied once.
                            if (listModel.getItemType().getProperty(entry.getKey()) instanceof ItemClassProp) {
                                itemClassProps.add(entry);
                                continue;
                            }
                            // dynamicObject is the same object as obj when i is 0, so the filter
                            // values are already in row 1 when it is converted below.
                            setFilterValue2DynamicObject(dynamicObject, entry);
                        }
                        if (!CollectionUtils.isEmpty(itemClassProps)) {
                            for (Map.Entry<String, Object> itemClassProp : itemClassProps) {
                                setFilterValue2DynamicObject(dynamicObject, itemClassProp);
                            }
                        }
                    }
                    // 排除过滤字段
                    DataRowSet dataRowSet = dataHelper.toDataRowSet(obj, reportEntryFields);
                    // seq counts from 1, so the third report row gets seq 3.
                    dataRowSet.put("seq", new IntegerField(i + 1));
                    reportRows.add(dataRowSet);
                }
            }

            // The child name is the text after the last dot: "a.b.entry" gives "entry", and a name
            // with no dot is kept whole. A name ending in a dot gives a blank name and is skipped.
            // Every child receives the same reportRows list.
            dataSource.getChildrenDs().stream().map(m -> m.getDsName().substring(m.getDsName().lastIndexOf(".") + 1)).filter(StringUtils::isNotBlank)
                    .forEach(childDsName -> {
                        CollectionField collectionField = new CollectionField();
                        collectionField.setValue(reportRows);
                        resultRow.put(childDsName, collectionField);
                    });

            // 过滤字段
            if (dynamicObject != null) {
                // Filter field names are cut after their first dot only for the lookup: "head.org"
                // is read as "org", but it is stored in the result row under "head.org".
                DataRowSet filterRow = dataHelper.toDataRowSet(dynamicObject,
                        filterFields.stream().map(m -> m.substring(m.indexOf(".") + 1)).collect(Collectors.toList()));
                for (String fieldName : filterFields) {
                    resultRow.put(fieldName, filterRow.getField(fieldName.substring(fieldName.indexOf(".") + 1)));
                }
            }

            rowSetList.add(resultRow);
        }

        return rowSetList;
    }

    /**
     * Sets a value only when the row has that property. Any Throwable is swallowed, so one bad
     * filter value does not stop the remaining ones.
     */
    private void setFilterValue2DynamicObject(DynamicObject dynamicObject, Map.Entry<String, Object> entry) {
        try {
            if (dynamicObject.containsProperty(entry.getKey())) {
                dynamicObject.set(entry.getKey(), entry.getValue());
            }
        } catch (Throwable ignored) {
            // 赋值失败的字段直接跳过
        }
    }
}
