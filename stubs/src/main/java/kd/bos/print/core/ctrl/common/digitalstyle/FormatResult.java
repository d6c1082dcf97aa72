// Stand-in for the print engine's formatting result: the formatted text and the color a format section asks for (e.g. [Red]).
package kd.bos.print.core.ctrl.common.digitalstyle;

import java.awt.Color;

public class FormatResult {
    private final String text;
    private final Color color;
    public FormatResult(String text, Color color) { this.text = text == null ? "" : text; this.color = color; }
    public String getText() { return text; }
    /** Color requested by the format section, or null. */
    public Color getColor() { return color; }
    @Override public String toString() { return text; }
}
