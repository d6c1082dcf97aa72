// Stand-in for the platform's i18n service implementation: languages from the data set's "langs", formats from "inte".
package kd.bos.inte.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.platform.Platform;

/**
 * Data set: "langs": [{"number":"zh_CN","name":"中文"},..] (default zh_CN + en_US);
 * "inte": {"dateFormat":"yyyy-MM-dd","timeFormat":"HH:mm:ss","users":{"<userId>":{"dateFormat":..,"timeFormat":..}}}.
 */
public class IInteServiceImpl implements IInteService {

    @Override
    public List<EnabledLang> getLocalLangForPrint(String type) {
        List<EnabledLang> result = new ArrayList<>();
        JSONArray langs = Platform.data().getJSONArray("langs");
        if (langs == null || langs.isEmpty()) {
            result.add(new EnabledLang("zh_CN", "简体中文"));
            result.add(new EnabledLang("en_US", "English"));
            return result;
        }
        for (Object o : langs) {
            if (o instanceof JSONObject) {
                JSONObject j = (JSONObject) o;
                result.add(new EnabledLang(j.getString("number"), j.getString("name")));
            } else {
                result.add(new EnabledLang(String.valueOf(o), String.valueOf(o)));
            }
        }
        return result;
    }

    @Override
    public Map<String, String> getTimeFormat(Long userId) {
        Map<String, String> map = new HashMap<>();
        map.put("timeFormat", format(userId, "timeFormat", "HH:mm:ss"));
        return map;
    }

    @Override
    public String getDateFormat(Long userId) {
        return format(userId, "dateFormat", "yyyy-MM-dd");
    }

    private static String format(Long userId, String key, String def) {
        JSONObject inte = Platform.section("inte");
        JSONObject users = inte.getJSONObject("users");
        JSONObject user = users == null || userId == null ? null : users.getJSONObject(String.valueOf(userId));
        String v = user == null ? null : user.getString(key);
        if (v == null) {
            v = inte.getString(key);
        }
        return v == null || v.isEmpty() ? def : v;
    }
}
