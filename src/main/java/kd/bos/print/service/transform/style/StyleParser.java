/*
 * Converts print-template control metadata into a StyleAttributes object for the print core.
 * parseSA starts from an empty attribute set and adds settings based on which types the control
 * matches: border settings, then Text, then RichText, then image alignment. Each helper mutates
 * that shared set in place. Paper controls get the empty set back unchanged. Border widths become
 * named line styles through getLineStyle, and colour strings are converted in both directions
 * through PrintColorUtil.
 */
package kd.bos.print.service.transform.style;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Optional;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.RichText;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.prop.BorderProp;
import kd.bos.print.api.metedata.control.prop.Padding;
import kd.bos.print.api.metedata.control.support.IBorderSupport;
import kd.bos.print.business.utils.PrintColorUtil;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

public class StyleParser {
    private StyleParser() {
    }

    public static String colorToHex(Color color) {
        // Delegates to PrintColorUtil so the style code keeps one colour-to-hex conversion path.
        return PrintColorUtil.colorToHex(color);
    }
    //-----------------样式解析---------------------------------------------//

    /**
     * 样式解析
     *
     * @param control
     */
    public static StyleAttributes parseSA(Control control) {
        // The parsers below write into this one attribute set in place, and it is what the method
        // returns.
        StyleAttributes sa = Styles.getEmptySA();

        // Paper is tested first and returns at once, so a Paper never receives border, text or
        // image styling. Border parsing is in the else branch, so it runs only for non-Paper
        // controls that implement IBorderSupport.
        if (control instanceof Paper) {
            return parseSA(sa, (Paper) control);
        }else if (control instanceof IBorderSupport) {
            parseBorderStyle(sa, (IBorderSupport) control);
        }

        // The Text, RichText and Image checks are independent ifs. A control matching both Text
        // and RichText gets text styling first, then the RichText overflow flags and font name on
        // top.
        if (control instanceof Text) {
            parseTextStyle(sa, (Text) control);
        }
        if (control instanceof RichText) {
            parseRichTextStyle(sa, (RichText) control);
        }

        if (control instanceof Image) {
            // Images default to left and top alignment. A present locale value then overrides each
            // axis on its own, so setting only the horizontal value keeps vertical at TOP.
            sa.setHorizontalAlign(Styles.HorizontalAlignment.LEFT);
            sa.setVerticalAlign(Styles.VerticalAlignment.TOP);
            if (((Image) control).getHorAlignment() != null && null != ((Image) control).getHorAlignment().getLocaleValue()) {
                sa.setHorizontalAlign(Styles.HorizontalAlignment.getAlignment(((Image) control).getHorAlignment().getLocaleValue()));
            }
            if (((Image) control).getVerAlignment() != null && null != ((Image) control).getVerAlignment().getLocaleValue()) {
                sa.setVerticalAlign(Styles.VerticalAlignment.getAlignment(((Image) control).getVerAlignment().getLocaleValue()));
            }
        }

        return sa;
    }

    /**
     * Paper adds no styling here; the empty set passed in is returned as it came.
     */
    private static StyleAttributes parseSA(StyleAttributes sa, Paper ctrl) {
        return sa;
    }

    //---------------主要是Text,RichText控件----------------------------//
    private static void parseRichTextStyle(StyleAttributes sa, RichText ctrl) {

        String textOverFlow = ctrl.getTextOverFlow();

        // Overflow mapping for RichText: ShrinkWrap sets shrink and wrap, Truncate sets wrap and
        // clip, and OverFlow clears wrap and clip. Null or any other value leaves the flags
        // untouched, since equals is called on the constant.
        if ("WrapLine".equals(textOverFlow)) {
            sa.setWrapText(true);
        } else if ("ShrinkWrap".equals(textOverFlow)) {
            sa.setShrinkText(true);
            sa.setWrapText(true);
            //截断文字
        } else if ("Truncate".equals(textOverFlow)) {
            sa.setWrapText(true);
            sa.setClip(true);
        } else if ("OverFlow".equals(textOverFlow)) {
            sa.setWrapText(false);
            sa.setClip(false);
        }
        if (ctrl.getFontName() != null) {
            sa.setFontName(ctrl.getFontName().getLocaleValue());
        }
    }

    private static void parseTextStyle(StyleAttributes sa, Text ctrl) {
        String textOverFlow = ctrl.getTextOverFlow();
        int lineWrapRule = ctrl.getLineWrapRule();

        // Text differs from RichText: ShrinkWrap here sets only shrink and does not turn wrapping
        // on.
        if ("WrapLine".equals(textOverFlow)) {
            sa.setWrapText(true);
        } else if ("ShrinkWrap".equals(textOverFlow)) {
            sa.setShrinkText(true);
        } else if ("Truncate".equals(textOverFlow)) {
            // With a line-wrap rule of 3, Truncate clips the text without enabling wrapping.
            if (lineWrapRule != 3) {
                sa.setWrapText(true);
            }
            sa.setClip(true);
        } else if ("OverFlow".equals(textOverFlow)){
            sa.setWrapText(false);
            sa.setClip(false);
        }
        if (ctrl.getPadding() != null) {
            Padding padding = ctrl.getPadding().getLocaleValue();
            if (padding != null) {
                // The Rect arguments run left, top, right, bottom, matching the Padding getters
                // one for one.
                sa.setPadding(new Rect(padding.getLeft(), padding.getTop(), padding.getRight(), padding.getBottom()));
            }
        }

        if (ctrl.getVerAlignment() != null) {
            sa.setVerticalAlign(Styles.VerticalAlignment.getAlignment(ctrl.getVerAlignment().getLocaleValue()));
        }
        if (ctrl.getHorAlignment() != null) {
            sa.setHorizontalAlign(Styles.HorizontalAlignment.getAlignment(ctrl.getHorAlignment().getLocaleValue()));
        }
        if (ctrl.getFontSizeF() != null && ctrl.getFontSizeF().getLocaleValue() != null) {
            Object o = ctrl.getFontSizeF().getLocaleValue();
            // The 12f initial value is always overwritten before use. A locale value of any type
            // other than Integer, String, Float or BigDecimal leaves the font size unset. For
            // example, BigDecimal 10.5 becomes "10.5" and then 10.5f. A non-numeric String makes
            // Float.parseFloat throw NumberFormatException.
            Float fontSize = 12f;
            if (o instanceof Integer || o instanceof String || o instanceof Float) {
                // 转换前一个是int的场景
                fontSize = Float.parseFloat(o.toString());
                sa.setFontSize(fontSize);
            } else if (o instanceof BigDecimal) {
                fontSize = Float.parseFloat(o.toString());
                sa.setFontSize(fontSize);
            }
            // Line spacing sits inside the font-size check, so it is applied only when a font-size
            // value exists. The spacing type is set to 1 together with the value.
            if (ctrl.getLineSpace() != null && ctrl.getLineSpace().getLocaleValue() != null) {
                double lineSpace = ctrl.getLineSpace().getLocaleValue().doubleValue();
                sa.setLinespacing((float) lineSpace);
                sa.setLinespacingType(1);
            }
        }
        if (ctrl.getFontName() != null) {
            sa.setFontName(ctrl.getFontName().getLocaleValue());
        }
        if (ctrl.getForeColor() != null) {
            sa.setFontColor(stringToColor(ctrl.getForeColor().getLocaleValue()));
        }
        if (ctrl.getBackColor() != null) {
            sa.setBackground(stringToColor(ctrl.getBackColor().getLocaleValue()));
        }
        if (ctrl.getBold() != null) {
            // A present property whose locale value is null falls back to false, so it clears bold
            // rather than leaving it unchanged. The same holds for italic and underline below.
            sa.setBold(Optional.ofNullable(ctrl.getBold().getLocaleValue()).orElseGet(() -> false));
        }
        if (ctrl.getItalic() != null) {
            sa.setItalic(Optional.ofNullable(ctrl.getItalic().getLocaleValue()).orElseGet(() -> false));
        }
        if (ctrl.getUnderLine() != null) {
            sa.setUnderline(Optional.ofNullable(ctrl.getUnderLine().getLocaleValue()).orElseGet(() -> false));
        }
        // Strike-through is applied only when CollectionUtils reports the property non-empty and
        // it has a non-null locale value.
        if (!CollectionUtils.isEmpty(ctrl.getStrike()) && ctrl.getStrike().getLocaleValue() != null) {
            sa.setStrikeThrough(Optional.ofNullable(ctrl.getStrike().getLocaleValue()).orElseGet(() -> false));
        }
    }

    private static void parseBorderStyle(StyleAttributes sa, IBorderSupport ctrl) {
        if (ctrl.getBorder() != null) {
            // When the locale value is null, the property's default value is used instead.
            Border border = ctrl.getBorder().getLocaleValue();
            //默认值拿不到场景，走else兜底
            if(border==null){
                border = ctrl.getBorder().getDefaultValue();
            }
            // Colour, width and pen style are set per side from their own entries, so each side
            // can differ. A null group leaves all four sides of that attribute as they were.
            BorderProp<String> color = border.getColor();
            if (color != null) {
                sa.setBorderColor(Styles.Position.LEFT, stringToColor(color.getLeft()));
                sa.setBorderColor(Styles.Position.RIGHT, stringToColor(color.getRight()));
                sa.setBorderColor(Styles.Position.TOP, stringToColor(color.getTop()));
                sa.setBorderColor(Styles.Position.BOTTOM, stringToColor(color.getBottom()));
            }
            BorderProp<Number> width = border.getWidth();
            if (width != null) {
                // Each side width goes through getLineStyle, so a null width for a side becomes
                // NULL_LINE.
                sa.setBorderLineStyle(Styles.Position.LEFT, getLineStyle(width.getLeft()));
                sa.setBorderLineStyle(Styles.Position.RIGHT, getLineStyle(width.getRight()));
                sa.setBorderLineStyle(Styles.Position.TOP, getLineStyle(width.getTop()));
                sa.setBorderLineStyle(Styles.Position.BOTTOM, getLineStyle(width.getBottom()));
            }
            BorderProp<String> style = border.getStyle();
            if (style != null) {
                sa.setBorderPenStyle(Styles.Position.LEFT, PenStyle.getPenStyle(style.getLeft()));
                sa.setBorderPenStyle(Styles.Position.RIGHT, PenStyle.getPenStyle(style.getRight()));
                sa.setBorderPenStyle(Styles.Position.TOP, PenStyle.getPenStyle(style.getTop()));
                sa.setBorderPenStyle(Styles.Position.BOTTOM, PenStyle.getPenStyle(style.getBottom()));
            }
        }
    }
    /**
     * 解析边框宽度
     */
    public static LineStyle getLineStyle(Number width) {
        // The mapping is: 0.5 to Single0.5, 1 to Single, 2 to DoubleB, 3 to TrigramSolid. Other
        // widths below 10 build the key from the Number's own text. An Integer 4 gives "Width4",
        // while a Double 4.0 gives "Width4.0". Any width of 10 or more, such as 12, gives Width9.
        if (width == null) {
            return LineStyle.NULL_LINE;
        }
        LineStyle lineStyle;
        float widthVal = width.floatValue();
        if(floatEqual(widthVal,0.5f)){
            lineStyle = LineStyle.getLineStyle("Single0.5");
        } else if (floatEqual(widthVal,1f)) {
            lineStyle = LineStyle.getLineStyle("Single");
        } else if (floatEqual(widthVal,2f)) {
            lineStyle = LineStyle.getLineStyle("DoubleB");
        } else if (floatEqual(widthVal,3f)) {
            lineStyle = LineStyle.getLineStyle("TrigramSolid");
        } else {
            //大于的情况默认取9
            if(widthVal <10){
                // The key concatenates the original Number, not widthVal, so its toString decides
                // the name.
                lineStyle = LineStyle.getLineStyle("Width"+width);
            }else{
                lineStyle = LineStyle.getLineStyle("Width9");
            }

        }

        return lineStyle;
    }

    /**
     * Any non-zero difference returns false, so this is an exact comparison. That matches 0.5, 1,
     * 2 and 3 only when the input converts to exactly those floats.
     */
    private static boolean floatEqual(float v1,float v2){
        float  eq=v1-v2;
        if(Math.abs(eq)>0.0f){
            return false;
        }
        return  true;
    }

    /**
     * toColor
     *
     * @param color
     */
    public static Color stringToColor(String color) {
        // Delegates to PrintColorUtil; parsing rules for the colour text live there.
        return PrintColorUtil.stringToColor(color);
    }
}
