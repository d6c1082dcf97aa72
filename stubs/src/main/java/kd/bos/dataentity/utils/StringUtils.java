// Stand-in for the platform's string helpers (null-safe blank/empty checks, join).
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isBlank(Object o) { return o == null || o.toString().trim().isEmpty(); }

    public static boolean isNotBlank(Object o) { return !isBlank(o); }

    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    public static boolean isNotEmpty(String s) { return !isEmpty(s); }

    public static boolean equals(String a, String b) { return a == null ? b == null : a.equals(b); }

    public static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String join(Object[] items, String sep) {
        if (items == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                b.append(sep);
            }
            if (items[i] != null) {
                b.append(items[i]);
            }
        }
        return b.toString();
    }
}
