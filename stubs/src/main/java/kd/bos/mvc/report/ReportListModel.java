// Stand-in for the platform's report list model: the rows and filter values of a report form, from the data set section
// "reports": {formId: {"pageId":.., "filter":{key:value..}, "rows":[{key:value..}..]}}; values are typed by the report's
// entity type (basedata: id or {"id":..} loaded, dates: "yyyy-MM-dd[ HH:mm:ss]" or epoch ms, decimals: BigDecimal).
package kd.bos.mvc.report;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ReportListModel {
    private final String formId;
    private final JSONObject report;

    public ReportListModel(String formId, JSONObject report) {
        this.formId = formId;
        this.report = report == null ? new JSONObject() : report;
    }

    public DynamicObjectType getItemType() {
        return EntityMetadataCache.getDataEntityType(formId);
    }

    public int getRowCount() {
        JSONArray rows = report.getJSONArray("rows");
        return rows == null ? 0 : rows.size();
    }

    public DynamicObjectCollection getRowData(int start, int length) {
        DynamicObjectType type = getItemType();
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        JSONArray rows = report.getJSONArray("rows");
        for (int i = Math.max(start, 0); rows != null && i < Math.min(rows.size(), start + length); i++) {
            DynamicObject obj = new DynamicObject(type);
            for (Map.Entry<String, Object> e : rows.getJSONObject(i).entrySet()) {
                if (obj.containsProperty(e.getKey())) {
                    obj.set(e.getKey(), toValue(type, e.getKey(), e.getValue()));
                }
            }
            result.add(obj);
        }
        return result;
    }

    public ReportQueryParam getReportQueryParam() {
        DynamicObjectType type = getItemType();
        FilterInfo filter = new FilterInfo();
        JSONObject values = report.getJSONObject("filter");
        if (values != null) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                FilterItemInfo item = new FilterItemInfo();
                item.setPropName(e.getKey());
                item.setValue(toValue(type, e.getKey(), e.getValue()));
                filter.getFilterItems().add(item);
            }
        }
        return new ReportQueryParam(filter);
    }

    private static Object toValue(DynamicObjectType type, String key, Object value) {
        Object prop = type == null ? null : type.getProperty(key);
        if (value == null || prop == null) {
            return value;
        }
        if (prop instanceof BasedataProp) {
            Object pk = value instanceof JSONObject ? ((JSONObject) value).get("id") : value;
            return pk == null ? null : BusinessDataServiceHelper.loadSingleFromCache(pk, ((BasedataProp) prop).getBaseEntityId());
        }
        if (prop instanceof DateTimeProp) {
            Date d = toDate(value);
            return d == null || prop instanceof DateProp ? d : new Timestamp(d.getTime());
        }
        if (prop instanceof DecimalProp) {
            return new BigDecimal(String.valueOf(value));
        }
        return value;
    }

    private static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String s = String.valueOf(value).trim().replace('T', ' ');
        for (String p : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(p).parse(s);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /** The report's query parameter (its filter). */
    public static class ReportQueryParam {
        private final FilterInfo filter;

        public ReportQueryParam(FilterInfo filter) { this.filter = filter; }

        public FilterInfo getFilter() { return filter; }
    }

    /** The report's filter: its items. */
    public static class FilterInfo {
        private final List<FilterItemInfo> filterItems = new ArrayList<>();

        public List<FilterItemInfo> getFilterItems() { return filterItems; }
    }
}
