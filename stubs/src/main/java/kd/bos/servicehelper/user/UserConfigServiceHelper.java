// Stand-in for the platform's per-user settings: kept in memory, seeded from the data set section
// "userConfig": {"<userId>": {"<key>": "<json string>"}} (re-seeded when the platform starts with another data set).
package kd.bos.servicehelper.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.platform.Platform;

public class UserConfigServiceHelper {
    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();
    private static Object seededFrom;

    private static synchronized Map<String, String> settings() {
        JSONObject data = Platform.data();
        if (seededFrom != data) {
            SETTINGS.clear();
            JSONObject section = Platform.section("userConfig");
            for (String userId : section.keySet()) {
                JSONObject cfg = section.getJSONObject(userId);
                if (cfg != null) {
                    cfg.forEach((k, v) -> {
                        if (v != null) {
                            SETTINGS.put(userId + "|" + k, v instanceof String ? (String) v : JSON.toJSONString(v));
                        }
                    });
                }
            }
            seededFrom = data;
        }
        return SETTINGS;
    }

    public static String getSetting(long userId, String key) {
        return settings().get(userId + "|" + key);
    }
}
