// Stand-in for the print engine's style of an element: font, colors, wrapping, alignment, padding, line spacing and the four (plus diagonal) borders; value-equal so equal styles can be cached under one key.
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.util.EnumMap;

public class StyleAttributes implements Cloneable {
    private String fontName;
    private float fontSize = 9f, linespacing;
    private int linespacingType;
    private Color fontColor = Color.BLACK, background;
    private boolean bold, italic, underline, strikeThrough, wrapText, shrinkText, clip;
    private Rect padding;
    private Styles.HorizontalAlignment horizontalAlign;
    private Styles.VerticalAlignment verticalAlign;
    private EnumMap<Styles.Position, LineStyle> borderLine = new EnumMap<>(Styles.Position.class);
    private EnumMap<Styles.Position, PenStyle> borderPen = new EnumMap<>(Styles.Position.class);
    private EnumMap<Styles.Position, Color> borderColor = new EnumMap<>(Styles.Position.class);

    public String getFontName() { return fontName; }
    public void setFontName(String v) { fontName = v; }
    public float getFontSize() { return fontSize; }
    public void setFontSize(float v) { fontSize = v; }
    public float getLinespacing() { return linespacing; }
    public void setLinespacing(float v) { linespacing = v; }
    public int getLinespacingType() { return linespacingType; }
    public void setLinespacingType(int v) { linespacingType = v; }
    public Color getFontColor() { return fontColor; }
    public void setFontColor(Color v) { fontColor = v; }
    public Color getBackground() { return background; }
    public void setBackground(Color v) { background = v; }
    public boolean isBold() { return bold; }
    public void setBold(boolean v) { bold = v; }
    public boolean isItalic() { return italic; }
    public void setItalic(boolean v) { italic = v; }
    public boolean isUnderline() { return underline; }
    public void setUnderline(boolean v) { underline = v; }
    public boolean isStrikeThrough() { return strikeThrough; }
    public void setStrikeThrough(boolean v) { strikeThrough = v; }
    public boolean isWrapText() { return wrapText; }
    public void setWrapText(boolean v) { wrapText = v; }
    public boolean isShrinkText() { return shrinkText; }
    public void setShrinkText(boolean v) { shrinkText = v; }
    public boolean isClip() { return clip; }
    public void setClip(boolean v) { clip = v; }
    public Rect getPadding() { return padding; }
    public void setPadding(Rect v) { padding = v; }
    public Styles.HorizontalAlignment getHorizontalAlign() { return horizontalAlign; }
    public void setHorizontalAlign(Styles.HorizontalAlignment v) { horizontalAlign = v; }
    public Styles.VerticalAlignment getVerticalAlign() { return verticalAlign; }
    public void setVerticalAlign(Styles.VerticalAlignment v) { verticalAlign = v; }

    /** Line style of a border; NULL_LINE when none was set. */
    public LineStyle getBorderLineStyle(Styles.Position p) { return borderLine.getOrDefault(p, LineStyle.NULL_LINE); }
    public void setBorderLineStyle(Styles.Position p, LineStyle v) { borderLine.put(p, v == null ? LineStyle.NULL_LINE : v); }
    public PenStyle getBorderPenStyle(Styles.Position p) { return borderPen.getOrDefault(p, PenStyle.SOLID); }
    public void setBorderPenStyle(Styles.Position p, PenStyle v) { borderPen.put(p, v == null ? PenStyle.SOLID : v); }
    public Color getBorderColor(Styles.Position p) { return borderColor.getOrDefault(p, Color.BLACK); }
    public void setBorderColor(Styles.Position p, Color v) { if (v == null) borderColor.remove(p); else borderColor.put(p, v); }

    @Override
    public StyleAttributes clone() {
        try {
            StyleAttributes c = (StyleAttributes) super.clone();
            c.borderLine = new EnumMap<>(borderLine);
            c.borderPen = new EnumMap<>(borderPen);
            c.borderColor = new EnumMap<>(borderColor);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object[] key() {
        return new Object[] {fontName, fontSize, linespacing, linespacingType, fontColor, background, bold, italic, underline,
            strikeThrough, wrapText, shrinkText, clip, padding, horizontalAlign, verticalAlign, borderLine, borderPen, borderColor};
    }
    @Override public boolean equals(Object o) {
        return o == this || (o instanceof StyleAttributes && java.util.Arrays.equals(key(), ((StyleAttributes) o).key()));
    }
    @Override public int hashCode() { return java.util.Arrays.hashCode(key()); }
}
