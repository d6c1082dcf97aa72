// Stand-in for the platform's permission service: field-control rules from the data set section
// "permissions": {formId: [{"userId":(optional, else all users),"mainOrgId":..,"includeSubOrg":bool,"subOrgIds":[..],
//   "canNotRead":[fieldKey..],"canNotWrite":[fieldKey..]}]}; none configured -> empty rules.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.HashSet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.platform.Platform;

public class PermissionServiceImpl implements PermissionService {
    @Override
    public FieldControlRules getFieldControlRules(long userId, String appId, String formId) {
        FieldControlRules rules = new FieldControlRules();
        JSONArray list = formId == null ? null : Platform.section("permissions").getJSONArray(formId);
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject r = list.getJSONObject(i);
            if (r.get("userId") != null && r.getLongValue("userId") != userId) {
                continue;
            }
            FieldControlRule rule = new FieldControlRule();
            rule.setCanNotReadFields(strings(r.getJSONArray("canNotRead")));
            rule.setCanNotWriteFields(strings(r.getJSONArray("canNotWrite")));
            rule.setCanNotReadRuleFields(new ArrayList<>(rule.getCanNotReadFields()));
            rule.setCanNotWriteRuleFields(new ArrayList<>(rule.getCanNotWriteFields()));
            FieldControlRuleDto dto = new FieldControlRuleDto();
            dto.setMainOrgId(r.getLongValue("mainOrgId"));
            dto.setIncludeSubOrg(r.getBooleanValue("includeSubOrg"));
            JSONArray subs = r.getJSONArray("subOrgIds");
            for (int j = 0; subs != null && j < subs.size(); j++) {
                dto.getSubOrgId().add(subs.getLong(j));
            }
            dto.setFieldControlRule(rule);
            rules.getFieldControlRuleDtos().add(dto);
        }
        return rules;
    }

    private static HashSet<String> strings(JSONArray a) {
        HashSet<String> s = new HashSet<>();
        for (int i = 0; a != null && i < a.size(); i++) {
            s.add(a.getString(i));
        }
        return s;
    }
}
