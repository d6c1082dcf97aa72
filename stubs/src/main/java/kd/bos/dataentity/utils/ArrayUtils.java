// Stand-in for the platform's array helpers.
package kd.bos.dataentity.utils;

public class ArrayUtils {
    public static boolean contains(char[] array, char c) {
        if (array != null) {
            for (char x : array) {
                if (x == c) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean contains(Object[] array, Object o) {
        if (array != null) {
            for (Object x : array) {
                if (x == null ? o == null : x.equals(o)) {
                    return true;
                }
            }
        }
        return false;
    }
}
