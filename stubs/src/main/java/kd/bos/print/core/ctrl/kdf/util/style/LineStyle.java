// Stand-in for the print engine's border line style: a named width in points and the number of parallel lines.
package kd.bos.print.core.ctrl.kdf.util.style;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LineStyle {
    private static final Map<String, LineStyle> CACHE = new ConcurrentHashMap<>();
    public static final LineStyle NULL_LINE = new LineStyle("Null", 0f, 0);

    private final String name;
    private final float width;
    private final int lines;

    private LineStyle(String name, float width, int lines) { this.name = name; this.width = width; this.lines = lines; }

    /** "Single0.5", "Single" (1pt), "DoubleB" (two lines), "TrigramSolid" (three lines), "Width<n>" (n pt); else NULL_LINE. */
    public static LineStyle getLineStyle(String name) {
        if (name == null) return NULL_LINE;
        return CACHE.computeIfAbsent(name, n -> {
            switch (n) {
                case "Single0.5": return new LineStyle(n, 0.5f, 1);
                case "Single": return new LineStyle(n, 1f, 1);
                case "DoubleB": return new LineStyle(n, 2f, 2);
                case "TrigramSolid": return new LineStyle(n, 3f, 3);
                default:
                    if (n.startsWith("Width")) {
                        try {
                            float w = Float.parseFloat(n.substring(5));
                            return w > 0 ? new LineStyle(n, w, 1) : NULL_LINE;
                        } catch (NumberFormatException e) { return NULL_LINE; }
                    }
                    return NULL_LINE;
            }
        });
    }

    public String getName() { return name; }
    /** Total width in points (0 = no line). */
    public float getWidth() { return width; }
    /** Parallel lines drawn (0 = none). */
    public int getLineCount() { return lines; }
    public boolean isNull() { return lines == 0 || width <= 0; }
    @Override public boolean equals(Object o) { return o instanceof LineStyle && ((LineStyle) o).name.equals(name); }
    @Override public int hashCode() { return name.hashCode(); }
    @Override public String toString() { return name; }
}
