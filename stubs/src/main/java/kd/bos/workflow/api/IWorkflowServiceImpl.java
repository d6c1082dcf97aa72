// Stand-in for the platform's workflow service: approval records of a bill from the data set section
// "workflow": {"<billPkId>": [{"activityName":..,"userNameFormatter":..,"resultName":..,"message":..,"time":"yyyy-MM-dd HH:mm:ss",
//   "signature":<image url/base64>, ...any text fields; control flags (not returned): "history":true (historic comment, only with
//   allContainHiComment), "current":true (current footprint, only with includeUserTask), "callActivity":true (sub process,
//   only with includeCallActivity), "entityNumber" (only for that form), "bizIdentifyKey" (an activity-node comment: returned
//   by getCommentForPrintByType, not in the line), "printType" (activity comment only for that type)}]}.
// Line: data set order, or by "time" when order is not "default"; signature dropped unless includeSSCImageUpload.
// Activity: type "lasted*" keeps the last comment per bizIdentifyKey, other types all.
package kd.bos.workflow.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.platform.Platform;

public class IWorkflowServiceImpl implements IWorkflowService {
    private static final Set<String> FLAGS = Set.of("history", "current", "callActivity", "entityNumber", "printType");

    @Override
    public Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String approveLineType, Map<String, Object> printParam) {
        Map<String, Object> p = printParam == null ? Map.of() : printParam;
        boolean withHistory = "allContainHiComment".equals(approveLineType);
        boolean userTask = Boolean.parseBoolean(String.valueOf(p.get("includeUserTask")));
        boolean callActivity = Boolean.parseBoolean(String.valueOf(p.get("includeCallActivity")));
        boolean image = !"false".equals(String.valueOf(p.get("includeSSCImageUpload")));
        Object entity = p.get("entityNumber");
        List<Map<String, String>> result = new ArrayList<>();
        for (JSONObject r : records(businessKey)) {
            if (r.containsKey("bizIdentifyKey") || (!withHistory && r.getBooleanValue("history"))
                    || (!userTask && r.getBooleanValue("current")) || (!callActivity && r.getBooleanValue("callActivity"))
                    || (entity != null && r.get("entityNumber") != null && !entity.equals(r.get("entityNumber")))) {
                continue;
            }
            Map<String, String> row = text(r);
            if (!image) {
                row.remove("signature");
            }
            result.add(row);
        }
        if (!"default".equals(p.getOrDefault("order", "default"))) {
            result.sort(Comparator.comparing(m -> m.getOrDefault("time", "")));
        }
        return result;
    }

    @Override
    public Collection<Map<String, String>> getCommentForPrintByType(String businessKey, String type) {
        Map<String, List<Map<String, String>>> byKey = new LinkedHashMap<>();
        for (JSONObject r : records(businessKey)) {
            String key = r.getString("bizIdentifyKey");
            if (key != null && (r.get("printType") == null || r.getString("printType").equals(type))) {
                byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(text(r));
            }
        }
        List<Map<String, String>> result = new ArrayList<>();
        boolean lastOnly = type != null && type.startsWith("lasted");
        byKey.values().forEach(list -> result.addAll(lastOnly ? list.subList(list.size() - 1, list.size()) : list));
        return result;
    }

    private static List<JSONObject> records(String businessKey) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = businessKey == null ? null : Platform.section("workflow").getJSONArray(businessKey);
        for (int i = 0; a != null && i < a.size(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    private static Map<String, String> text(JSONObject r) {
        Map<String, String> m = new LinkedHashMap<>();
        r.forEach((k, v) -> {
            if (!FLAGS.contains(k)) {
                m.put(k, v == null ? "" : String.valueOf(v));
            }
        });
        return m;
    }
}
