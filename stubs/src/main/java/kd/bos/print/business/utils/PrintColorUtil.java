// Stand-in for the print color helper: "#rgb"/"#rrggbb"/"#aarrggbb", "rgb(..)"/"rgba(..)" and color names <-> java.awt.Color.
package kd.bos.print.business.utils;

import java.awt.Color;
import java.lang.reflect.Field;

public final class PrintColorUtil {
    private PrintColorUtil() { }

    public static String colorToHex(Color color) {
        return color == null ? null : String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /** Null for blank, "transparent" or unreadable values. */
    public static Color stringToColor(String color) {
        if (color == null) return null;
        String s = color.trim();
        if (s.isEmpty() || "transparent".equalsIgnoreCase(s) || "-".equals(s)) return null;
        try {
            if (s.startsWith("#")) {
                String h = s.substring(1);
                if (h.length() == 3) h = "" + h.charAt(0) + h.charAt(0) + h.charAt(1) + h.charAt(1) + h.charAt(2) + h.charAt(2);
                if (h.length() == 8) return new Color((int) Long.parseLong(h, 16), true);
                return new Color(Integer.parseInt(h, 16));
            }
            String l = s.toLowerCase();
            if (l.startsWith("rgb")) {
                String[] p = l.substring(l.indexOf('(') + 1, l.lastIndexOf(')')).split(",");
                int r = Integer.parseInt(p[0].trim()), g = Integer.parseInt(p[1].trim()), b = Integer.parseInt(p[2].trim());
                if (p.length > 3) {
                    float a = Float.parseFloat(p[3].trim());
                    if (a <= 0f) return null;
                    return new Color(r, g, b, Math.round(Math.min(a, 1f) * 255));
                }
                return new Color(r, g, b);
            }
            Field f = Color.class.getField(l);
            return (Color) f.get(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
