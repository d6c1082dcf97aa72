/*
 * Turns a flex-field value, stored as JSON on a dynamic object, into display text for printing.
 * getFlexPropertyObject finds the basedata record the flex field hangs on, switching to its master
 * data when needed, and loads the flex property ids and flex entity type for it. getFlexValueMap
 * then maps each flex sub-property either to its raw text or, for basedata sub-properties, to a
 * number or name view chosen by a per-property display setting read from the database. All
 * sub-views are also joined into one labelled string stored under the flex property's name.
 * Results of remote lookups are kept in instance maps that grow for the instance's lifetime, so
 * reusing one instance avoids repeated queries.
 */
package kd.bos.print.service.dataprovider.utils;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.TextProp;
import kd.bos.flex.FlexService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.service.dataprovider.PropertyObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.svc.acl.AclAdapter;

public class FlexResolve {

    private static final Log logger = LogFactory.getLog(FlexResolve.class);
    /**
     * 过程缓存
     */
    private Map<String, List<Long>> flexPropertyIdsMap = new HashMap<>(16);
    /**
     * Cache of flex entity types, keyed by the property-id cache key plus row type name, flex name
     * and flex type id.
     */
    private Map<String, FlexEntityType> flexEntityTypeMap = new HashMap<>(16);
    /**
     * Sub-entity types of referenced basedata, keyed by type name and selected field set.
     */
    private Map<String, BasedataEntityType> refBdTypeMap = new HashMap<>(16);
    /**
     * Loaded basedata records, keyed by the type key plus primary key; a null load result is
     * stored too but reads back as a miss, so it is loaded again.
     */
    private Map<String, DynamicObject> refBdValues = new HashMap<>(16);
    /**
     * Display-mode code per flex property id, as read by getBaseDataViewFieldType.
     */
    private Map<String, String> flexPropViewFieldMap = new HashMap<>(16);

    /**
     * Returns a text PropertyObject whose value is either the view of one flex sub-field or, when
     * flexFieldName equals the flex property's name, the combined labelled text. Each early exit
     * below yields an empty-text PropertyObject rather than an exception. parentDynamicObject must
     * carry the basedata property named by the flex prop's base property key.
     */
    public PropertyObject getFlexPropertyObject(DynamicObject srcDynamicObject, DynamicObject parentDynamicObject, FlexProp flexProp, String flexFieldName, DynamicObject flexValue) {
        if (flexValue == null || StringUtils.isBlank(flexFieldName)) {
            return new PropertyObject(new TextProp(), "");
        }
        // 当前动态类型
        DynamicObjectType dynamicObjectType = parentDynamicObject.getDynamicObjectType();

        // The flex value keeps its content as a JSON string in its value property; without it
        // there is nothing to show.
        if (!flexValue.containsProperty("value") || StringUtils.isBlank(flexValue.getString("value"))) {
            return new PropertyObject(new TextProp(), "");
        }
        // Parsed into a map from flex property id to raw stored value; its keys are matched later
        // against the part after "__" in flex sub-property names.
        Map<String,Object> valueMap = (Map<String, Object>) SerializationUtils.fromJsonString(flexValue.getString("value"), Map.class);
        String basePropertyKey = flexProp.getBasePropertyKey();
        // 关联的基础资料的类型id
        BasedataProp refBaseDataProp = (BasedataProp) dynamicObjectType.getProperties().get(basePropertyKey);
        DynamicObject refBaseData = parentDynamicObject.getDynamicObject(basePropertyKey);
        if (refBaseData == null) {
            // 没有值
            return new PropertyObject(new TextProp(), "");
        }
        Object baseId = refBaseData.getPkValue();
        // 引用类型
        BasedataEntityType baseEntityType = (BasedataEntityType)refBaseDataProp.getComplexType();
        String relateBDEntityNumber = baseEntityType.getName();
        String relateBDFlexPropertyKey = baseEntityType.getFlexProperty();
        // When the referenced type declares no flex property and its master id type is 2, the flex
        // configuration comes from the master data. The entity number and flex key switch to the
        // master type, and baseId switches to the master record's id when the row has one;
        // otherwise it stays the record's own pk.
        if (StringUtils.isBlank(baseEntityType.getFlexProperty()) && baseEntityType.getMasteridType() == 2) {
            // 本身无灵活域属性时，取主资料的灵活域配置
            BasedataProp masterProp = (BasedataProp)baseEntityType.getProperty(baseEntityType.getMasteridPropName());
            relateBDFlexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
            relateBDEntityNumber = masterProp.getBaseEntityId();
            DynamicObject refBDMasterVal = (DynamicObject) refBaseData.get(baseEntityType.getMasteridPropName());
            if (refBDMasterVal != null) {
                baseId = refBDMasterVal.get("id");
            }
        }
        // The key joins the three parts, e.g. 100, "item" and "fx" give "100_item_fx_".
        String flexPropertyIdCacheKey = getCacheKey(baseId, relateBDEntityNumber, relateBDFlexPropertyKey);
        List<Long> flexPropertyIds = flexPropertyIdsMap.get(flexPropertyIdCacheKey);
        // Ids of the flex properties the basedata record enables, fetched once per key.
        if (flexPropertyIds == null) {
            flexPropertyIds = FlexService.getBaseUseFlexProperties(relateBDEntityNumber, baseId, relateBDFlexPropertyKey);
            flexPropertyIdsMap.put(flexPropertyIdCacheKey, flexPropertyIds);
        }
        if (CollectionUtils.isEmpty(flexPropertyIds)) {
            return new PropertyObject(new TextProp(), "");
        }
        // 当前动态类型名
        String dynamicObjectTypeName = dynamicObjectType.getName();
        // 灵活域名称
        String flexName = flexProp.getName();
        // 灵活域id
        int flexTypeId = flexProp.getFlexTypeId();
        // The type key extends the id key, so a different id list or row type never reuses another
        // entity type.
        String flexTypeCacheKey = getCacheKey(flexPropertyIdCacheKey, dynamicObjectTypeName, flexName, flexTypeId);
        FlexEntityType flexEntityType = flexEntityTypeMap.get(flexTypeCacheKey);
        if (flexEntityType == null) {
            flexEntityType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(dynamicObjectTypeName, flexName, flexTypeId, flexPropertyIds);
            flexEntityTypeMap.put(flexTypeCacheKey,flexEntityType);
        }
        // Without a flex entity type there are no sub-properties to resolve.
        if (flexEntityType == null) {
            return new PropertyObject(new TextProp(), "");
        }
        // The combined text is stored under the flex prop's name, which is why flexFieldName can
        // select either a single property id or the whole view.
        Map<String, Object> flexValMap = getFlexValueMap(srcDynamicObject, valueMap, flexProp.getName(), flexEntityType);
        // If flexFieldName matches no key, the PropertyObject carries a null value.
        PropertyObject propertyObject = new PropertyObject(new TextProp(), flexValMap.get(flexFieldName));
        return propertyObject;
    }


    /**
     * 获取灵活域View值Map
     * @param valueMap  灵活域Json串的Map
     * @param flexEntityType 灵活域 FlexEntityType
     * @return 灵活域属性显示值Map
     */
    private Map<String, Object> getFlexValueMap(DynamicObject srcDynamicObject, Map<String, Object> valueMap, String flexFieldName, FlexEntityType flexEntityType) {
        Map<String, Object> flexValMap = new LinkedHashMap<>(16);
        for (IDataEntityProperty property : flexEntityType.getProperties()) {
            String name = property.getName();
            // Sub-property names have the form prefix__id, and the second segment is the flex
            // property id, e.g. "flex__f01" gives "f01"; names without "__" are skipped.
            String[] nameSplit = name.split("__");
            if (nameSplit.length > 1) {
                String propertyId = nameSplit[1];
                // 灵活域值
                Object fieldValue = valueMap.get(propertyId);
                // Ids absent from the stored JSON are left out, so they also drop out of the
                // combined text.
                if (fieldValue == null) {
                    continue;
                }
                // Basedata values are ids turned into display text, and text values pass through;
                // other property types are ignored.
                if (property instanceof BasedataProp) {
                    BasedataProp basedataProp = (BasedataProp) property;
                    String baseDataView = getBaseDataView(srcDynamicObject, propertyId, basedataProp, fieldValue);
                    flexValMap.put(propertyId, baseDataView);
                } else if (property instanceof TextProp) {
                    flexValMap.put(propertyId, fieldValue);
                }
            }
        }
        // Built after the loop so it sees every resolved sub-value.
        StringBuilder builder = builderFlexAllView(flexEntityType, flexValMap);
        // 更新最终结果
        flexValMap.put(flexFieldName, builder.toString());
        return flexValMap;
    }

    /**
     * 构建灵活域全字段文本
     * @param flexEntityType 灵活域实体类型
     * @param flexValMap 灵活域值Map
     * @return StringBuilder
     */
    private StringBuilder builderFlexAllView(FlexEntityType flexEntityType, Map<String, Object> flexValMap) {
        // Walks the flex properties in their configured order, not map order, pairing each flex
        // field id with its display name. For example, entries Warehouse→"SZ" and Owner→"XX" give
        // "Warehouse：SZ；Owner：XX".
        List<FlexProperty> flexProperties = flexEntityType.getFlexProperties();
        // 构建灵活域全属性字段名称 如：仓库：深圳仓；负责人：XX
        StringBuilder builder = new StringBuilder();
        for (FlexProperty flexProperty : flexProperties) {
            String flexField = flexProperty.getFlexField();
            if (flexValMap.containsKey(flexField)) {
                String disPlayName = String.valueOf(flexProperty.getName());
                Object fieldValue = flexValMap.get(flexField);
                builder = builderFlexAllView(builder,disPlayName, fieldValue);
            }
        }
        return builder;
    }


    /**
     * 构建灵活域View字段文本
     */
    private StringBuilder builderFlexAllView(StringBuilder builder, String disPlayName, Object viewText) {
        // Blank values, including basedata that resolved to "", are skipped, so no empty label
        // appears.
        if (StringUtils.isNotBlank(viewText)) {
            // 不是第一个，那就需要用间隔符分隔一下
            if (StringUtils.isNotBlank(builder.toString())) {
                builder.append("；");
            }
            builder.append(disPlayName).append("：").append(viewText);
        }
        return builder;
    }


    /**
     * Appends each parameter's string form followed by an underscore, e.g. ("a", 5) gives "a_5_";
     * a null becomes "null_".
     */
    private String getCacheKey(Object ... params) {

        StringBuilder builder = new StringBuilder();
        for (Object param : params) {
            builder.append(param).append("_");
        }
        String key = builder.toString();
        return key;
    }


    /**
     * Loads the referenced basedata record for one flex sub-value and returns the text chosen by
     * the property's display setting: "1" gives number, "3" number and name, "4" long number, "5"
     * full name, and anything else the name. Returns "" when no name-version record is found.
     */
    private String getBaseDataView(DynamicObject srcDynamicObject, String propertyId, BasedataProp basedataProp, Object fieldValue) {
        // 开始处理
        Set<String> selectFields = new HashSet<>(2);
        // Integer ids parsed from JSON are widened to Long before being used for caching and
        // loading.
        if (fieldValue instanceof Integer) {
            // Integer转成long
            fieldValue = ((Integer) fieldValue).longValue();
        }
        BasedataEntityType flexObjectBaseType = (BasedataEntityType) basedataProp.getComplexType();
        String nameProperty = flexObjectBaseType.getNameProperty();
        String numberProperty = flexObjectBaseType.getNumberProperty();
        // longnumber and fullname are requested along with number and name; fields the loaded
        // record lacks read back as "" through getOrDefault.
        String longNumberField = "longnumber";
        String fullNameField = "fullname";
        selectFields.add(numberProperty);
        selectFields.add(nameProperty);
        selectFields.add(longNumberField);
        selectFields.add(fullNameField);
        String baseTypeName = flexObjectBaseType.getName();
        // The field set is part of the key, so types built from different selections stay apart.
        String refBdTypeCacheKey = getCacheKey(baseTypeName, selectFields.toString());
        BasedataEntityType refBDType = refBdTypeMap.get(refBdTypeCacheKey);
        if (refBDType == null) {
            refBDType = (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(baseTypeName, selectFields);
            refBdTypeMap.put(refBdTypeCacheKey, refBDType);
        }
        String refBdValueCacheKey = getCacheKey(refBdTypeCacheKey, fieldValue);
        DynamicObject dynamicObject = refBdValues.get(refBdValueCacheKey);
        if (dynamicObject == null) {
            // Loaded once per type and id for this instance.
            dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(fieldValue, refBDType);
            refBdValues.put(refBdValueCacheKey, dynamicObject);
        }
        // Asks the basedata version service for the name version of the record relative to
        // srcDynamicObject; null gives an empty view.
        DynamicObject dynamicObjectNameVersion = AclAdapter.getBasedataVersionService().getNameVersionData(dynamicObject, srcDynamicObject);
        if (dynamicObjectNameVersion == null) {
            logger.info("Dirty data " + refBdTypeCacheKey);
            return "";
        }

        // 查询基础资料展示字段设置
        String viewFieldType = flexPropViewFieldMap.get(propertyId);
        // Blank means not yet looked up; the lookup returns "2" when nothing is configured, which
        // falls through to the name.
        if (StringUtils.isBlank(viewFieldType)) {
            viewFieldType = getBaseDataViewFieldType(propertyId);
            flexPropViewFieldMap.put(propertyId, viewFieldType);
        }
        // 根据基础资料配置设置View显示内容


        String name = getOrDefault(nameProperty, dynamicObjectNameVersion);
        String number = getOrDefault(numberProperty, dynamicObjectNameVersion);
        String longNumber = getOrDefault(longNumberField, dynamicObjectNameVersion);
        String fullName = getOrDefault(fullNameField, dynamicObjectNameVersion);
        if ("1".equals(viewFieldType)) {
            return number;
        }
        if ("3".equals(viewFieldType)) {
            // For example, number "01" and name "Main" give "01，Main".
            return getViewText(number, name);
        }
        if ("4".equals(viewFieldType)) {
            return longNumber;
        }
        if ("5".equals(viewFieldType)) {
            return fullName;
        }
        return name;
    }

    private String getOrDefault(String fieldKey, DynamicObject dynamicObjectNameVersion) {
        // Returns "" rather than failing when the record's type lacks the field.
        if (dynamicObjectNameVersion.containsProperty(fieldKey)) {
            return dynamicObjectNameVersion.getString(fieldKey);
        } else {
            return "";
        }
    }


    /**
     * Reads the display-setting JSON of the flex property from the basedata database and returns
     * disp.dispprop from the first row whose column is not blank. A missing disp or dispprop, or
     * no such row, gives "2".
     */
    private String getBaseDataViewFieldType(String propertyId) {
        String sql = "select fdisprops from t_bas_flex_property where fflexfield = ?";
        SqlParameter parameter = new SqlParameter("fflexfield", Types.VARCHAR, propertyId);
        String viewFieldType = DB.query(DBRoute.basedata, sql, new Object[]{parameter}, (ResultSet resultSet) -> {
            while (resultSet.next()) {
                String dis = resultSet.getString(1);
                if (StringUtils.isNotBlank(dis)) {
                    Map<String,Map<String,String>> dispMap = (Map<String, Map<String, String>>) SerializationUtils.fromJsonString(dis,Map.class);
                    // disp值，dispProp = 1 显示编码;2 显示名称;3 显示编码+名称;4 显示长编码;5 显示全名称;为空时候设置为2
                    Map<String, String> map = dispMap.getOrDefault("disp", new HashMap<>(0));
                    String dispprop = map.getOrDefault("dispprop", "2");
                    return dispprop;
                }
            }
            return "2";
        });
        return viewFieldType;
    }


    /**
     * Joins the parts with a full-width comma and no separator after the last, e.g. "01" and
     * "Main" give "01，Main"; an empty array gives "".
     */
    private String getViewText(String... params) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < params.length; index++) {
            String param = params[index];
            if (index == params.length - 1) {
                builder.append(param);
                break;
            }
            builder.append(param).append("，");
        }
        return builder.toString();
    }
}
