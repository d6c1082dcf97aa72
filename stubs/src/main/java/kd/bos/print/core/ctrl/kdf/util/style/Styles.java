// Stand-in for the print engine's style factory: new style attributes, border positions and text alignments.
package kd.bos.print.core.ctrl.kdf.util.style;

public final class Styles {
    private Styles() {}

    public static StyleAttributes getEmptySA() { return new StyleAttributes(); }

    public enum Position { TOP, RIGHT, BOTTOM, LEFT, DIAGONALLEFT, DIAGONALRIGHT }

    public enum HorizontalAlignment {
        LEFT, CENTER, RIGHT, JUSTIFY;
        /** Template values: "left"/"center"/"right"/"justify" (any case); unknown -> LEFT. */
        public static HorizontalAlignment getAlignment(String name) {
            if (name != null) {
                String n = name.trim().toUpperCase();
                if (n.equals("MIDDLE")) return CENTER;
                for (HorizontalAlignment a : values()) if (a.name().equals(n)) return a;
            }
            return LEFT;
        }
    }

    public enum VerticalAlignment {
        TOP, MIDDLE, BOTTOM;
        /** Template values: "top"/"middle"(or "center")/"bottom" (any case); unknown -> MIDDLE. */
        public static VerticalAlignment getAlignment(String name) {
            if (name != null) {
                String n = name.trim().toUpperCase();
                if (n.equals("CENTER")) return MIDDLE;
                for (VerticalAlignment a : values()) if (a.name().equals(n)) return a;
            }
            return MIDDLE;
        }
    }
}
