// Stand-in for the platform's date utilities: the system time zone (data set "params" key "timezone", else the JVM's).
package kd.bos.service;

import java.util.TimeZone;

import kd.bos.platform.Platform;

public class KDDateUtils {
    public static TimeZone getSysTimeZone() {
        String id = Platform.section("params").getString("timezone");
        return id == null || id.isBlank() ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }
}
