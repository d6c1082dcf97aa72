// Stand-in for the print engine's Excel-style display formats: date/time patterns (incl. AM/PM and [DBNum1] Chinese numerals) and number patterns (0 # , . % with positive;negative;zero sections, [Red], literals), text passes through.
package kd.bos.print.core.ctrl.common.digitalstyle;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.print.core.ctrl.common.variant.Variant;

public final class Formats {
    private static final Map<String, Formats> CACHE = new ConcurrentHashMap<>();
    private static final String[] DATE_INPUTS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
        "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "HH:mm:ss", "HH:mm", "EEE MMM dd HH:mm:ss zzz yyyy"};
    private static final Pattern COLOR = Pattern.compile("\\[(Red|Blue|Green|Black|White|Yellow|Magenta|Cyan|红色|蓝色|绿色|黑色)]", Pattern.CASE_INSENSITIVE);
    private static final String CN_DIGITS = "〇一二三四五六七八九";

    private final String pattern;
    private Formats(String pattern) { this.pattern = pattern; }

    public static Formats getFormat(String pattern) {
        return CACHE.computeIfAbsent(pattern == null ? "" : pattern, Formats::new);
    }

    public FormatResult format(Variant variant) {
        Object value = variant == null ? null : variant.getValue();
        String text = variant == null ? "" : variant.toString();
        String p = pattern;
        if (value == null || p.trim().isEmpty() || p.trim().equals("@") || p.trim().equalsIgnoreCase("General") || p.trim().equals("G/通用格式")) {
            return new FormatResult(text, null);
        }
        List<String> sections = splitSections(p);
        if (isDatePattern(sections.get(0))) {
            Date date = toDate(value);
            return new FormatResult(date == null ? text : formatDate(date, sections.get(0)), null);
        }
        BigDecimal num = variant.toBigDecimal();
        if (num == null) {
            for (String s : sections) if (s.contains("@")) return new FormatResult(literal(s).replace("@", text), null);
            return new FormatResult(text, null);
        }
        String section = sections.get(0);
        boolean useAbs = false;
        if (num.signum() < 0 && sections.size() > 1 && !sections.get(1).isEmpty() && !sections.get(1).contains("@")) {
            section = sections.get(1);
            useAbs = true;
        } else if (num.signum() == 0 && sections.size() > 2 && !sections.get(2).contains("@")) {
            section = sections.get(2);
        }
        return formatNumber(useAbs ? num.abs() : num, section);
    }

    private static List<String> splitSections(String p) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == '"') quoted = !quoted;
            if (c == '\\' && i + 1 < p.length()) { cur.append(c).append(p.charAt(++i)); continue; }
            if (c == ';' && !quoted) { out.add(cur.toString()); cur.setLength(0); continue; }
            cur.append(c);
        }
        out.add(cur.toString());
        return out;
    }

    /** Strips brackets, quotes and escapes, leaving the format letters. */
    private static String letters(String s) {
        return s.replaceAll("\\[[^]]*]", "").replaceAll("\"[^\"]*\"", "").replaceAll("\\\\.", "").replace("AM/PM", "");
    }

    private static boolean isDatePattern(String s) {
        String l = letters(s);
        return l.matches(".*[yYdDhHsSM].*") || (l.contains("m") && !l.matches(".*[0#].*")) || s.contains("AM/PM");
    }

    private static Date toDate(Object v) {
        if (v instanceof Date) return (Date) v;
        if (v instanceof LocalDateTime) return Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
        if (v instanceof LocalDate) return Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant());
        if (v instanceof LocalTime) return Date.from(((LocalTime) v).atDate(LocalDate.of(1970, 1, 1)).atZone(ZoneId.systemDefault()).toInstant());
        if (v instanceof java.util.Calendar) return ((java.util.Calendar) v).getTime();
        if (v instanceof String) {
            String s = ((String) v).trim();
            for (String in : DATE_INPUTS) {
                SimpleDateFormat f = new SimpleDateFormat(in, Locale.ENGLISH);
                f.setLenient(false);
                ParsePosition pos = new ParsePosition(0);
                Date d = f.parse(s, pos);
                if (d != null && pos.getIndex() == s.length()) return d;
            }
        }
        return null;
    }

    private static String formatDate(Date date, String section) {
        boolean dbNum = section.contains("[DBNum1]");
        String s = section.replaceAll("\\[[^]]*]", "");
        StringBuilder jp = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (s.startsWith("AM/PM", i)) { jp.append('a'); i += 4; }
            else if (c == '\\' && i + 1 < s.length()) jp.append(quote(String.valueOf(s.charAt(++i))));
            else if (c == '"') { int e = s.indexOf('"', i + 1); if (e < 0) e = s.length(); jp.append(quote(s.substring(i + 1, e))); i = e; }
            else if (c == '\'') jp.append("''");
            else if ((c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') && "yMdHhmsSaEDkK".indexOf(c) < 0) jp.append(quote(String.valueOf(c)));
            else jp.append(c);
        }
        String out = new SimpleDateFormat(jp.toString(), Locale.ENGLISH).format(date);
        return dbNum ? toChineseNumerals(out) : out;
    }

    private static String quote(String lit) { return lit.isEmpty() ? "" : "'" + lit.replace("'", "''") + "'"; }

    /** Four-digit runs digit by digit (years), other runs as Chinese number words (months, days, hours...). */
    private static String toChineseNumerals(String s) {
        Matcher m = Pattern.compile("\\d+").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String d = m.group();
            String r;
            if (d.length() >= 3) {
                StringBuilder b = new StringBuilder();
                for (char c : d.toCharArray()) b.append(CN_DIGITS.charAt(c - '0'));
                r = b.toString();
            } else {
                int n = Integer.parseInt(d);
                if (n < 10) r = String.valueOf(CN_DIGITS.charAt(n));
                else r = (n / 10 > 1 ? String.valueOf(CN_DIGITS.charAt(n / 10)) : "") + "十" + (n % 10 > 0 ? String.valueOf(CN_DIGITS.charAt(n % 10)) : "");
            }
            m.appendReplacement(sb, r);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static FormatResult formatNumber(BigDecimal num, String section) {
        Color color = null;
        Matcher cm = COLOR.matcher(section);
        if (cm.find()) color = toColor(cm.group(1));
        String s = section.replaceAll("\\[[^]]*]", "");
        StringBuilder dp = new StringBuilder();
        boolean hasDigits = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '_') { dp.append(' '); i++; }
            else if (c == '*' && i + 1 < s.length()) i++;
            else if (c == '\\' && i + 1 < s.length()) dp.append(quote(String.valueOf(s.charAt(++i))));
            else if (c == '"') { int e = s.indexOf('"', i + 1); if (e < 0) e = s.length(); dp.append(quote(s.substring(i + 1, e))); i = e; }
            else if (c == '?') { dp.append('0'); hasDigits = true; }
            else if (c == '0' || c == '#') { dp.append(c); hasDigits = true; }
            else if (c == '.' || c == ',' || c == '%' || c == '-' || c == ' ' || c == '(' || c == ')' || c == '+') dp.append(c);
            else if (c == '\'') dp.append("''");
            else dp.append(quote(String.valueOf(c)));
        }
        if (!hasDigits) return new FormatResult(literal(s), color);
        DecimalFormat df = new DecimalFormat(dp.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return new FormatResult(df.format(num), color);
    }

    private static String literal(String s) {
        return s.replaceAll("\\[[^]]*]", "").replace("\"", "").replaceAll("\\\\(.)", "$1").replaceAll("_.", " ");
    }

    private static Color toColor(String name) {
        switch (name.toLowerCase()) {
            case "red": case "红色": return Color.RED;
            case "blue": case "蓝色": return Color.BLUE;
            case "green": case "绿色": return Color.GREEN;
            case "white": return Color.WHITE;
            case "yellow": return Color.YELLOW;
            case "magenta": return Color.MAGENTA;
            case "cyan": return Color.CYAN;
            default: return Color.BLACK;
        }
    }
}
