// Stand-in part of the print engine: the printed text of a field under a text object's format settings (number, amount incl. amounts in words through the i18n service, date, percentage, thousands separator, zero handling).
package kd.bos.print.core.execute.render;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TimeField;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.core.service.I18nService;

final class TextFormat {
    private TextFormat() { }

    static String text(Field<?> f, ITextSupport ts, I18nService i18n) {
        if (f == null || f instanceof NullField) return "";
        String tf = ts == null ? null : ts.getTextFormat();
        if (ts != null && ("Number".equals(tf) || "Amount".equals(tf))) {
            BigDecimal n = decimal(f);
            if (n != null && f.getDisplayVal() == null) return number(f, n, ts, "Amount".equals(tf), i18n);
        }
        String fmt = ts == null ? null : ts.getFormat();
        boolean excelOnly = fmt != null && (fmt.contains("[DBNum1]") || fmt.contains("AM/PM"));
        if (ts != null && fmt != null && !"-".equals(fmt) && !fmt.isEmpty()
                && ("Time".equals(tf) && f instanceof TimeField || "Date".equals(tf) && f.getValue() instanceof Date && excelOnly)) {
            try {
                Object v = f.getValue();
                return Formats.getFormat(fmt).format(new Variant(v)).toString();
            } catch (RuntimeException e) {
                return f.getDisplayText();
            }
        }
        if (ts != null && "Date".equals(tf) && f.getValue() instanceof Date && fmt != null && !"-".equals(fmt) && !fmt.isEmpty()) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(javaDatePattern(ts.getFormat()));
                if (f.getTimeZone() != null) sdf.setTimeZone(f.getTimeZone());
                return sdf.format((Date) f.getValue());
            } catch (IllegalArgumentException e) {
                return f.getDisplayText();
            }
        }
        return f.getDisplayText();
    }

    static BigDecimal decimal(Field<?> f) {
        Object v = f.getValue();
        if (v instanceof BigDecimal) return (BigDecimal) v;
        if (v instanceof Number) return new BigDecimal(v.toString());
        if (v instanceof String) {
            try {
                return new BigDecimal(((String) v).trim().replace(",", ""));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static String number(Field<?> f, BigDecimal n, ITextSupport ts, boolean amount, I18nService i18n) {
        if (n.signum() == 0 && (ts.isIgnoreZero() || (f instanceof DecimalField && !((DecimalField) f).isShowZero())
                || (f instanceof IntegerField && !((IntegerField) f).isShowZero()) || (f instanceof LongField && !((LongField) f).isShowZero()))) {
            return "";
        }
        int scale = ts.getPrecision() > 0 ? ts.getPrecision() : f instanceof DecimalField ? ((DecimalField) f).getScale() : Math.max(n.scale(), 0);
        CurrencyFormat cf = ts.getCurrencyFormat();
        if (amount && cf != null && cf.isUppercase() && i18n != null) {
            String plain = n.setScale(Math.max(scale, 2), RoundingMode.HALF_UP).toPlainString();
            String code = cf.getCurrencyCode() != null ? cf.getCurrencyCode() : f instanceof DecimalField ? ((DecimalField) f).getCode() : null;
            try {
                String words = "en_US".equals(ts.getUppercaseType()) ? i18n.amountConvertEnUppercase(cf.isShowCurrency(), code, plain)
                        : i18n.amountConvertZhUppercase(cf.isShowCurrency(), code, code, plain);
                if (words != null) return words;
            } catch (RuntimeException e) {
                // no words for this amount: print it as a number
            }
        }
        if (ts.isShowPercentage()) n = n.movePointRight(2);
        n = n.setScale(Math.max(scale, 0), RoundingMode.HALF_UP);
        if (ts.isIgnoreTailZero()) {
            n = n.stripTrailingZeros();
            if (n.scale() < 0) n = n.setScale(0);
        }
        String s;
        if (ts.isThousandSplit()) {
            StringBuilder p = new StringBuilder("#,##0");
            if (n.scale() > 0) p.append('.').append("0".repeat(n.scale()));
            s = new DecimalFormat(p.toString()).format(n);
        } else {
            s = n.toPlainString();
        }
        if (ts.isShowPercentage()) s += "%";
        if (amount && cf != null && f instanceof DecimalField) {
            DecimalField d = (DecimalField) f;
            if (cf.isShowCurrencySymbol() && d.getSymbol() != null) s = d.getSymbol() + s;
            else if (cf.isShowCurrencyCode() && d.getCode() != null) s = d.getCode() + " " + s;
        }
        return s;
    }

    /** Template (Excel-like) date format to a java pattern. */
    static String javaDatePattern(String f) {
        String p = f.replace("[DBNum1]", "").replace(";@", "").replace("\\", "").replace("AM/PM", "a");
        return p.isEmpty() ? "yyyy-MM-dd" : p;
    }
}
