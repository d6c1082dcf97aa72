// Stand-in for the print API's JSON serialisation: fastjson.
package kd.bos.print.api.utils;

import com.alibaba.fastjson.JSON;

public final class SerializeUtils {
    private SerializeUtils() { }

    public static String toJsonString(Object obj) { return JSON.toJSONString(obj); }
    public static <T> T fromJsonString(String json, Class<T> type) { return json == null ? null : JSON.parseObject(json, type); }
}
