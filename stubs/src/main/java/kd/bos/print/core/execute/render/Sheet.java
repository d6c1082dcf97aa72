// Stand-in part of the print engine: one laid-out physical page (paper size, drawing operations in points from the paper's top-left corner) and the painting of it into a PDFBox page.
package kd.bos.print.core.execute.render;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;

import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.service.IFontService;

public final class Sheet {
    static final String PAGE = "\u0001P", TOTAL = "\u0001T";

    final float width, height;
    final List<Op> ops = new ArrayList<>();
    int number = 1, total = 1;

    /** Sets the page number and the total printed by page-number texts. */
    public void setNumber(int number, int total) {
        this.number = number;
        this.total = total;
    }

    Sheet(float width, float height) {
        this.width = width;
        this.height = height;
    }

    interface Op { void draw(Painter p) throws IOException; }

    /** Paints sheets into one PDF document. */
    public static final class Painter {
        final PDDocument doc;
        final Fonts fonts;
        final Map<byte[], PDImageXObject> images = new IdentityHashMap<>();
        PDPageContentStream cs;
        Sheet sheet;

        public Painter(PDDocument doc, IFontService fontService) {
            this.doc = doc;
            this.fonts = new Fonts(doc, fontService);
        }

        public void paint(Sheet s) throws IOException {
            PDPage page = new PDPage(new PDRectangle(s.width, s.height));
            doc.addPage(page);
            sheet = s;
            try (PDPageContentStream c = new PDPageContentStream(doc, page)) {
                cs = c;
                for (Op op : s.ops) op.draw(this);
            }
        }

        float y(float top) { return sheet.height - top; }
    }

    // ---- operations ----

    static Op box(float x, float y, float w, float h, StyleAttributes sa) {
        return p -> {
            if (sa == null) return;
            if (sa.getBackground() != null) {
                p.cs.setNonStrokingColor(sa.getBackground());
                p.cs.addRect(x, p.y(y + h), w, h);
                p.cs.fill();
            }
            border(p, sa, Styles.Position.TOP, x, y, x + w, y);
            border(p, sa, Styles.Position.BOTTOM, x, y + h, x + w, y + h);
            border(p, sa, Styles.Position.LEFT, x, y, x, y + h);
            border(p, sa, Styles.Position.RIGHT, x + w, y, x + w, y + h);
        };
    }

    private static void border(Painter p, StyleAttributes sa, Styles.Position pos, float x1, float y1, float x2, float y2) throws IOException {
        LineStyle ls = sa.getBorderLineStyle(pos);
        if (ls == null || ls.isNull()) return;
        float[] dash = sa.getBorderPenStyle(pos) == null ? null : sa.getBorderPenStyle(pos).getDashPattern();
        if (dash != null && dash.length > 0) p.cs.setLineDashPattern(dash, 0);
        line(p, x1, y1, x2, y2, ls.getWidth(), sa.getBorderColor(pos));
        if (dash != null && dash.length > 0) p.cs.setLineDashPattern(new float[0], 0);
    }

    static void line(Painter p, float x1, float y1, float x2, float y2, float width, Color color) throws IOException {
        p.cs.setStrokingColor(color == null ? Color.BLACK : color);
        p.cs.setLineWidth(Math.max(width, 0.1f));
        p.cs.moveTo(x1, p.y(y1));
        p.cs.lineTo(x2, p.y(y2));
        p.cs.stroke();
    }

    static Op line(float x1, float y1, float x2, float y2, float width, Color color) {
        return p -> line(p, x1, y1, x2, y2, width, color);
    }

    static Op image(float x, float y, float w, float h, byte[] bytes, boolean original, StyleAttributes sa) {
        return p -> {
            PDImageXObject img = p.images.get(bytes);
            if (img == null && !p.images.containsKey(bytes)) {
                try {
                    img = PDImageXObject.createFromByteArray(p.doc, bytes, "image");
                } catch (IOException | RuntimeException e) {
                    img = null; // unreadable image data: nothing drawn
                }
                p.images.put(bytes, img);
            }
            if (img == null || img.getWidth() <= 0 || img.getHeight() <= 0) return;
            float iw = img.getWidth() * 0.75f, ih = img.getHeight() * 0.75f;
            if (!original || iw > w || ih > h) {
                float k = Math.min(w / iw, h / ih);
                iw *= k;
                ih *= k;
            }
            float ix = x, iy = y;
            Styles.HorizontalAlignment ha = sa == null ? null : sa.getHorizontalAlign();
            Styles.VerticalAlignment va = sa == null ? null : sa.getVerticalAlign();
            if (ha == Styles.HorizontalAlignment.CENTER) ix += (w - iw) / 2; else if (ha == Styles.HorizontalAlignment.RIGHT) ix += w - iw;
            if (va == Styles.VerticalAlignment.MIDDLE) iy += (h - ih) / 2; else if (va == Styles.VerticalAlignment.BOTTOM) iy += h - ih;
            p.cs.drawImage(img, ix, p.y(iy + ih), iw, ih);
        };
    }

    /** Text in a box with the style's font, size, color, alignment, padding, wrapping and decorations. */
    static Op text(float x, float y, float w, float h, String text, StyleAttributes sa, boolean wrap) {
        return p -> {
            String t = text.replace(PAGE, String.valueOf(p.sheet.number)).replace(TOTAL, String.valueOf(p.sheet.total));
            if (t.isEmpty()) return;
            PDFont font = p.fonts.get(sa == null ? null : sa.getFontName());
            float size = sa == null || sa.getFontSize() <= 0 ? 9f : sa.getFontSize();
            Rect pad = sa == null ? null : sa.getPadding();
            float pl = pad == null ? 1f : (float) pad.getLeft(), pr = pad == null ? 1f : (float) pad.getRight();
            float pt = pad == null ? 0f : (float) pad.getTop(), pb = pad == null ? 0f : (float) pad.getBottom();
            float innerW = Math.max(w - pl - pr, 1f);
            if (sa != null && sa.isShrinkText() && !wrap) {
                float tw = p.fonts.width(font, t, size);
                if (tw > innerW) size = Math.max(size * innerW / tw, 3f);
            }
            List<String> lines = lines(p.fonts, font, t, size, wrap ? innerW : Float.MAX_VALUE);
            float lh = lineHeight(sa, size);
            float blockH = lh * lines.size();
            Styles.VerticalAlignment va = sa == null || sa.getVerticalAlign() == null ? Styles.VerticalAlignment.MIDDLE : sa.getVerticalAlign();
            float top = y + pt;
            if (va == Styles.VerticalAlignment.MIDDLE) top = y + pt + (h - pt - pb - blockH) / 2;
            else if (va == Styles.VerticalAlignment.BOTTOM) top = y + h - pb - blockH;
            boolean clip = sa == null || sa.isClip() || wrap;
            p.cs.saveGraphicsState();
            if (clip) {
                p.cs.addRect(x, p.y(y + h), w, h);
                p.cs.clip();
            }
            Color color = sa == null || sa.getFontColor() == null ? Color.BLACK : sa.getFontColor();
            p.cs.setNonStrokingColor(color);
            p.cs.setStrokingColor(color);
            boolean bold = sa != null && sa.isBold();
            for (int i = 0; i < lines.size(); i++) {
                String ln = p.fonts.printable(font, lines.get(i));
                float lw = p.fonts.width(font, ln, size);
                Styles.HorizontalAlignment ha = sa == null ? null : sa.getHorizontalAlign();
                float lx = x + pl;
                if (ha == Styles.HorizontalAlignment.CENTER) lx = x + pl + (innerW - lw) / 2;
                else if (ha == Styles.HorizontalAlignment.RIGHT) lx = x + w - pr - lw;
                float base = top + lh * i + (lh - size) / 2 + size * 0.85f;
                p.cs.beginText();
                p.cs.setFont(font, size);
                if (bold) {
                    p.cs.setRenderingMode(RenderingMode.FILL_STROKE);
                    p.cs.setLineWidth(size * 0.04f);
                }
                if (sa != null && sa.isItalic()) p.cs.setTextMatrix(new org.apache.pdfbox.util.Matrix(1, 0, 0.2f, 1, lx, p.y(base)));
                else p.cs.newLineAtOffset(lx, p.y(base));
                p.cs.showText(ln);
                p.cs.endText();
                if (sa != null && sa.isUnderline()) line(p, lx, base + size * 0.12f, lx + lw, base + size * 0.12f, size * 0.05f, color);
                if (sa != null && sa.isStrikeThrough()) line(p, lx, base - size * 0.3f, lx + lw, base - size * 0.3f, size * 0.05f, color);
            }
            p.cs.restoreGraphicsState();
        };
    }

    static float lineHeight(StyleAttributes sa, float size) {
        float extra = sa != null && sa.getLinespacing() > 0 ? sa.getLinespacing() : 0f;
        return size * 1.2f + extra;
    }

    /** Lines of a text: split at line breaks, wrapped to the width (by word for Latin text, by character otherwise). */
    static List<String> lines(Fonts fonts, PDFont font, String text, float size, float maxW) {
        List<String> out = new ArrayList<>();
        for (String para : text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
            if (maxW == Float.MAX_VALUE || fonts.width(font, para, size) <= maxW) {
                out.add(para);
                continue;
            }
            StringBuilder cur = new StringBuilder();
            int lastSpace = -1;
            for (int i = 0; i < para.length(); i++) {
                char c = para.charAt(i);
                cur.append(c);
                if (c == ' ') lastSpace = cur.length() - 1;
                if (fonts.width(font, cur.toString(), size) > maxW && cur.length() > 1) {
                    if (lastSpace > 0 && c != ' ' && c < 0x2E80) {
                        out.add(cur.substring(0, lastSpace));
                        cur.delete(0, lastSpace + 1);
                    } else {
                        out.add(cur.substring(0, cur.length() - 1));
                        cur.delete(0, cur.length() - 1);
                    }
                    lastSpace = cur.indexOf(" ");
                }
            }
            out.add(cur.toString());
        }
        return out;
    }
}
