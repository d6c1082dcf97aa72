// Stand-in for the print engine's divided-text model (one box per character): whether and how the box lines are drawn.
package kd.bos.print.core.ctrl.kdf.util.render.r1print;

import java.awt.Color;

import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

public class DivideModel {
    private boolean showLine;
    private final StyleAttributes ssa = Styles.getEmptySA();

    public boolean isShowLine() { return showLine; }
    public void setShowLine(boolean showLine) { this.showLine = showLine; }

    public void setLinesStyle(Styles.Position position, PenStyle penStyle, LineStyle lineStyle, Color color) {
        ssa.setBorderPenStyle(position, penStyle);
        ssa.setBorderLineStyle(position, lineStyle);
        ssa.setBorderColor(position, color);
    }

    /** The line styles of the character boxes, as the borders of a style. */
    public StyleAttributes getSSA() { return ssa; }
}
