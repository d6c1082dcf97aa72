// Stand-in for the print engine's string helpers: null-safe emptiness and equality.
package kd.bos.print.core.ctrl.common.util;

public final class StringUtil {
    private StringUtil() {}
    public static boolean isEmptyString(String s) { return s == null || s.trim().isEmpty(); }
    public static boolean equals(String a, String b) { return a == null ? b == null : a.equals(b); }
}
