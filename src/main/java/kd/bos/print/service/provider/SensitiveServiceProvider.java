/*
 * Masks print field values for privacy. deDesensitive asks the privacy center service for a
 * PRINT-scene desensitized value and sets it as the field's display value, while
 * doFieldViewPermission replaces fields the user may not read, per form and organization, with
 * asterisks. Both do nothing when privacy is disabled. The overload taking an entity type and
 * property records that pair under dataSource.fieldKey, and the shorter overload acts only on keys
 * recorded that way, so the longer one must run first for a field. Permission rules are cached per
 * form, and per form and organization, for the life of the instance.
 */
package kd.bos.print.service.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.service.ISensitiveService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.svc.acl.AclAdapter;

public class SensitiveServiceProvider implements ISensitiveService {


    /**
     * Maps dataSource.fieldKey to the entity type and property seen by the longer deDesensitive;
     * only the first pair stored for a key is kept.
     */
    private Map<String, Tuple<IDataEntityType, IDataEntityProperty>> mapping = new HashMap<>(16);


    private boolean enablePrivacy;

    public SensitiveServiceProvider(boolean enablePrivacy) {

        this.enablePrivacy = enablePrivacy;

    }

    @Override
    public boolean enablePrivacy() {
        return enablePrivacy;
    }

    /**
     * Always reports false; the masking methods here do not consult it.
     */
    public boolean isSensitive(String dataSource, String fieldKey) {
        return false;
    }

    /**
     * Returns without change when the key was never recorded by the overload that takes a
     * property.
     */
    public void deDesensitive(String formId, String dataSource, String fieldKey, Field field) {

        if (!enablePrivacy) {
            return;
        }

        String key = dataSource + "." + fieldKey;
        if (!mapping.containsKey(key)) {
            return;
        }

        Tuple<IDataEntityType, IDataEntityProperty> tuple = mapping.get(key);

        Object desensitizeValue;

        // A key containing a dot, such as entry.name, is resolved by form id and field key; a
        // plain key is resolved from the recorded property.
        if (fieldKey.contains(".")) {
            desensitizeValue = getDesensitizeValue(formId, fieldKey, ExecuteContext.get().getLang(), field.getValue());
        } else {
            desensitizeValue = getDesensitizeValue(tuple.item2, ExecuteContext.get().getLang(), field.getValue());
        }

        // A non-null value equal to the original leaves the field as it is; a null result still
        // marks the field desensitized, with a null display value.
        if (desensitizeValue != null && desensitizeValue.equals(field.getValue())) {
            return;
        }

        field.setDisplayVal(Optional.ofNullable(desensitizeValue).map(Object::toString).orElse(null));
        field.setDesensitive(true);
    }

    public void deDesensitive(String formId, String dataSource, String fieldKey, IDataEntityType entityType,
                              IDataEntityProperty prop, Field field) {

        if (!enablePrivacy) {
            return;
        }

        Object desensitizeValue;

        if (fieldKey.contains(".")) {
            desensitizeValue = getDesensitizeValue(formId, fieldKey, ExecuteContext.get().getLang(), field.getValue());
        } else {
            desensitizeValue = getDesensitizeValue(prop, ExecuteContext.get().getLang(), field.getValue());
        }

        if (desensitizeValue != null && desensitizeValue.equals(field.getValue())) {
            return;
        }

        field.setDisplayVal(Optional.ofNullable(desensitizeValue).map(Object::toString).orElse(null));
        field.setDesensitive(true);

        // The key is recorded only after a value was actually masked, so fields whose value came
        // back unchanged never enter the mapping and the shorter overload later skips them.
        String key = dataSource + "." + fieldKey;
        if (!mapping.containsKey(key)) {
            mapping.put(key, new Tuple<>(entityType, prop));
        }
    }

    // formId=>字段控制
    private Map<String, FieldControlRules> fieldControlRulesMap = new HashMap<>(16);

    /**
     * Looks up the user's field control rules for a form through the form's app, caching the
     * result by formId alone; a blank app id or a null result is cached as null so the lookup is
     * not repeated.
     */
    private FieldControlRules getFieldControlRules(String formId) {

        long userId = RequestContext.get().getCurrUserId();
        if (fieldControlRulesMap.containsKey(formId)) {
            return fieldControlRulesMap.get(formId);
        }

        String appId = BizAppServiceHelp.getAppIdByFormNum(formId);
        if (StringUtils.isBlank(appId)) {
            fieldControlRulesMap.put(formId, null);
            return null;
        }

        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);

        FieldControlRules fieldControlRules =
                permissionService.getFieldControlRules(userId, appId, formId);

        if (fieldControlRules == null) {
            fieldControlRulesMap.put(formId, null);
            return null;
        }
        fieldControlRulesMap.put(formId, fieldControlRules);

        return fieldControlRules;
    }

    // 最后一次设置的主业务组织id
    private long mainOrg = 0L;

    public long getMainOrg() {
        return mainOrg;
    }

    // formid@_orgId=>字段控制
    private Map<String, FieldControlRule> fieldControlRuleMap = new HashMap<>(16);

    /**
     * Merges the rule lists of every matching DTO into one FieldControlRule and caches it under a
     * key such as form1@_100 for formId form1 and orgId 100.
     */
    private FieldControlRule getFieldControlRule(String formId, long orgId) {

        FieldControlRule fieldControlRule = new FieldControlRule();
        String cacheKey = formId + "@_" + orgId;

        if (fieldControlRuleMap.containsKey(cacheKey)) {
            return fieldControlRuleMap.get(cacheKey);
        }

        FieldControlRules fieldControlRules = getFieldControlRules(formId);

        // When the form has no rules, an empty rule whose collections are unset is returned and
        // not cached, so callers must handle a null cannot-read set.
        if (fieldControlRules == null) {
            return fieldControlRule;
        }

        fieldControlRule.setCanNotReadRuleFields(new ArrayList<>());
        fieldControlRule.setCanNotWriteRuleFields(new ArrayList<>());
        fieldControlRule.setCanNotReadFields(new HashSet<>());
        fieldControlRule.setCanNotWriteFields(new HashSet<>());

        // A nonzero org matches DTOs whose main org equals it, or that include sub-orgs and list
        // it; org 0 merges the rules of all DTOs.
        if (orgId != 0L) {
            for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
                if (Objects.equals(listField.getMainOrgId(), orgId)
                        || (listField.getIncludeSubOrg() && listField.getSubOrgId().contains(orgId))) {
                    FieldControlRule temp = listField.getFieldControlRule();
                    if (temp != null) {
                        fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
                        fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
                        fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
                        fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
                    }
                }
            }
        } else {
            for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
                FieldControlRule temp = listField.getFieldControlRule();
                if (temp != null) {
                    fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
                    fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
                    fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
                    fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
                }
            }
        }

        fieldControlRuleMap.put(cacheKey, fieldControlRule);

        return fieldControlRule;
    }

    /**
     * Returns the field to print, which is a new TextField when the input was a NullField that had
     * to be masked, so callers must use the return value.
     */
    public Field doFieldViewPermission(String formId, long orgId, String fieldKey, Field field) {

        if (!enablePrivacy) {
            return field;
        }

        // 记录最后一次设置的主业务组织id
        mainOrg = orgId;

        FieldControlRule fieldControlRule = getFieldControlRule(formId, orgId);

        Set<String> canNotReadFields = fieldControlRule.getCanNotReadFields();

        if (canNotReadFields != null && !canNotReadFields.isEmpty()) {

            if (canNotReadFields.contains(fieldKey)) {

                // A NullField is swapped for an empty TextField so the mask has a field to carry
                // it.
                if (field instanceof NullField) {
                    field = new TextField("");
                }

                field.setDisplayVal("******");
                field.setDesensitive(true);
            }
        }


        return field;
    }


    /**
     * Both helpers pass the PRINT scene and a null fourth argument to the privacy center service;
     * the first works from the property, the second from form id and field key.
     */
    private Object getDesensitizeValue(IDataEntityProperty prop, String localeid, Object value) {
        return AclAdapter.getPrivacyCenterService().getDesensitizeValue(prop, localeid, "PRINT", null, value);
    }

    private Object getDesensitizeValue(String dataSource, String fieldKey, String localeid, Object value) {
        return AclAdapter.getPrivacyCenterService().getDesensitizeValue(dataSource, fieldKey, localeid, "PRINT", null, value);
    }
}
