// Stand-in for the platform's tenant system properties: the data set's "systemProps" section, else the JVM system property.
package kd.bos.session;

import kd.bos.platform.Platform;

public final class SystemPropertyUtils {
    private SystemPropertyUtils() {
    }

    public static String getProptyByTenant(String key, String tenantId) {
        String v = Platform.section("systemProps").getString(key);
        return v != null ? v : System.getProperty(key);
    }
}
