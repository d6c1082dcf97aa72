// Stand-in for the print API's configuration constants: read from system properties with the platform defaults.
package kd.bos.print.api.utils;

public final class ConfigConstUtil {
    private ConfigConstUtil() { }

    /** Most referenced records one REF data source may query (system property "print.refQueryCount", default 1000). */
    public static int getRefQueryCount() { return Integer.getInteger("print.refQueryCount", 1000); }
}
