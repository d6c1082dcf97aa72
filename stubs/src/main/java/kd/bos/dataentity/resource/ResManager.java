// Stand-in for the platform's resource manager: returns the default (Chinese) text, formatted with the args when given.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (RuntimeException e) {
            return text;
        }
    }
}
