// Stand-in for the print engine's pen style of a border: solid, dashed, dotted, dash-dot, with its dash pattern.
package kd.bos.print.core.ctrl.kdf.util.style;

public enum PenStyle {
    SOLID(null), DASH(new float[] {4f, 2f}), DOT(new float[] {1f, 1.5f}), DASH_DOT(new float[] {4f, 2f, 1f, 2f});

    private final float[] dash;
    PenStyle(float[] dash) { this.dash = dash; }
    /** Dash pattern in multiples of the line width; null for a solid line. */
    public float[] getDashPattern() { return dash == null ? null : dash.clone(); }

    /** Template border style names ("solid", "dashed", "dotted", "dashdot"...); unknown or blank -> SOLID. */
    public static PenStyle getPenStyle(String name) {
        if (name == null) return SOLID;
        String n = name.trim().toLowerCase().replace("_", "").replace("-", "");
        if (n.startsWith("dashdot")) return DASH_DOT;
        if (n.startsWith("dash")) return DASH;
        if (n.startsWith("dot")) return DOT;
        return SOLID;
    }
}
