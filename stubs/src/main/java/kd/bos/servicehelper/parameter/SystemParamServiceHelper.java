// Stand-in for the platform's system parameter helper: custom parameters from the data set section "params": {key: value}.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.param.CustomParam;
import kd.bos.platform.Platform;

public class SystemParamServiceHelper {
    public static Map<String, String> loadCustomParameterFromCache(CustomParam customParam) {
        JSONObject params = Platform.section("params");
        Set<String> keys = customParam == null ? null : customParam.getSearchKeySet();
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() != null && (keys == null || keys.isEmpty() || keys.contains(e.getKey()))) {
                result.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return result;
    }
}
