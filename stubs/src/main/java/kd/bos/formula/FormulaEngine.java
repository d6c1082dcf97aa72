// Stand-in for the platform's Excel-like formula engine: a recursive-descent evaluator of the formulas the print formula classes build.
package kd.bos.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.formula.excel.UDFunction;

/**
 * Numbers, strings in single or double quotes, variables (names of the context map), TRUE/FALSE,
 * {@code + - * / ^ &}, comparisons {@code = == <> != < > <= >=}, parentheses, unary minus and functions (case-insensitive):
 * SUM AVG MIN MAX COUNT, IF, ROUND ROUNDUP ROUNDDOWN INT ABS, LEN LEFT RIGHT SUBSTRING STRING TRIM LOWER UPPER CONCAT
 * REPT FIND REPLACE SUBSTITUTE, DATE NOW YEAR MONTH DAY QUARTER WEEK DATEDIF TO_CHAR, EMPTY_TO_NUMBER, plus the
 * {@link UDFunction}s passed in. Syntax errors throw IllegalArgumentException("Formula parse error: ..."); a type
 * mismatch throws ClassCastException; division by zero ArithmeticException; a bad date "Illegal date string: ..".
 * Without a context map (one-argument call) unknown names evaluate to null; with one they are errors.
 */
public final class FormulaEngine {

    private static final Set<String> BUILTINS = new HashSet<>(Arrays.asList("SUM", "AVG", "AVERAGE", "MIN", "MAX", "COUNT",
            "IF", "ROUND", "ROUNDUP", "ROUNDDOWN", "INT", "ABS", "LEN", "LEFT", "RIGHT", "SUBSTRING", "STRING", "TRIM", "LOWER",
            "UPPER", "CONCAT", "REPT", "FIND", "REPLACE", "SUBSTITUTE", "DATE", "NOW", "YEAR", "MONTH", "DAY", "QUARTER",
            "WEEK", "DATEDIF", "TO_CHAR", "EMPTY_TO_NUMBER"));
    private static final MathContext MC = MathContext.DECIMAL64;

    private FormulaEngine() {
    }

    public static Object execExcelFormula(String formula) {
        return execExcelFormula(formula, null);
    }

    public static Object execExcelFormula(String formula, Map<String, Object> ctx) {
        return execExcelFormula(formula, ctx, new UDFunction[0]);
    }

    public static Object execExcelFormula(String formula, Map<String, Object> ctx, UDFunction... udFunctions) {
        if (formula == null) {
            throw new IllegalArgumentException("Formula parse error: no formula");
        }
        String f = formula.trim();
        if (f.startsWith("=") && !f.startsWith("==")) {
            f = f.substring(1).trim();
        }
        if (f.isEmpty()) {
            return "";
        }
        Map<String, UDFunction> udfs = new HashMap<>();
        if (udFunctions != null) {
            for (UDFunction u : udFunctions) {
                if (u != null) {
                    udfs.put(u.getName().toUpperCase(Locale.ROOT), u);
                }
            }
        }
        return new Parser(f, ctx, udfs).parseAll().eval();
    }

    private interface Node {
        Object eval();
    }

    private static final class Parser {
        private final String s;
        private final Map<String, Object> ctx;
        private final Map<String, UDFunction> udfs;
        private final List<String> keys = new ArrayList<>();
        private int pos;

        Parser(String s, Map<String, Object> ctx, Map<String, UDFunction> udfs) {
            this.s = s;
            this.ctx = ctx;
            this.udfs = udfs;
            if (ctx != null) {
                keys.addAll(ctx.keySet());
                keys.sort(Comparator.comparingInt(String::length).reversed());
            }
        }

        Node parseAll() {
            Node n = comparison();
            skip();
            if (pos < s.length()) {
                throw error(s.charAt(pos) == ')' ? "unmatched ')'" : "unexpected '" + s.charAt(pos) + "'");
            }
            return n;
        }

        private IllegalArgumentException error(String msg) {
            return new IllegalArgumentException("Formula parse error: " + msg + " at position " + (pos + 1) + " in '" + s + "'");
        }

        private void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private boolean eat(String op) {
            skip();
            if (s.startsWith(op, pos)) {
                pos += op.length();
                return true;
            }
            return false;
        }

        private Node comparison() {
            Node left = concat();
            while (true) {
                String op = eat("<>") ? "<>" : eat("!=") ? "<>" : eat("<=") ? "<=" : eat(">=") ? ">=" : eat("==") ? "="
                        : eat("=") ? "=" : eat("<") ? "<" : eat(">") ? ">" : null;
                if (op == null) {
                    return left;
                }
                Node l = left, r = concat();
                left = () -> compareOp(op, l.eval(), r.eval());
            }
        }

        private Node concat() {
            Node left = additive();
            while (eat("&")) {
                Node l = left, r = additive();
                left = () -> text(l.eval()) + text(r.eval());
            }
            return left;
        }

        private Node additive() {
            Node left = term();
            while (true) {
                if (eat("+")) {
                    Node l = left, r = term();
                    left = () -> plus(l.eval(), r.eval());
                } else if (eat("-")) {
                    Node l = left, r = term();
                    left = () -> num(l.eval()).subtract(num(r.eval()));
                } else {
                    return left;
                }
            }
        }

        private Node term() {
            Node left = power();
            while (true) {
                if (eat("*")) {
                    Node l = left, r = power();
                    left = () -> num(l.eval()).multiply(num(r.eval()));
                } else if (eat("/")) {
                    Node l = left, r = power();
                    left = () -> divide(num(l.eval()), num(r.eval()));
                } else {
                    return left;
                }
            }
        }

        private Node power() {
            Node left = unary();
            while (eat("^")) {
                Node l = left, r = unary();
                left = () -> pow(num(l.eval()), num(r.eval()));
            }
            return left;
        }

        private Node unary() {
            if (eat("-")) {
                Node n = unary();
                return () -> num(n.eval()).negate();
            }
            if (eat("+")) {
                Node n = unary();
                return () -> num(n.eval());
            }
            return primary();
        }

        private Node primary() {
            skip();
            if (pos >= s.length()) {
                throw error("unexpected end of formula");
            }
            char c = s.charAt(pos);
            if (c == '(') {
                int open = pos++;
                Node n = comparison();
                if (!eat(")")) {
                    if (pos < s.length()) {
                        throw error("unexpected '" + s.charAt(pos) + "' inside brackets");
                    }
                    pos = open;
                    throw error("unclosed bracket '('");
                }
                return n;
            }
            if (c == '"' || c == '\'') {
                return string(c);
            }
            if (Character.isDigit(c) || c == '.' && pos + 1 < s.length() && Character.isDigit(s.charAt(pos + 1))) {
                return number();
            }
            String key = matchKey();
            if (key != null) {
                pos += key.length();
                return () -> ctx.get(key);
            }
            if (!isIdent(c)) {
                throw error(c == ')' ? "missing value before ')'" : c == ',' ? "missing value before ','" : "unexpected '" + c + "'");
            }
            int start = pos;
            while (pos < s.length() && isIdent(s.charAt(pos))) {
                pos++;
            }
            String name = s.substring(start, pos);
            skip();
            if (pos < s.length() && s.charAt(pos) == '(') {
                return call(name, start);
            }
            if ("TRUE".equalsIgnoreCase(name) || "FALSE".equalsIgnoreCase(name)) {
                Boolean b = Boolean.valueOf(name.toLowerCase(Locale.ROOT));
                return () -> b;
            }
            if (ctx == null) {
                return () -> null;
            }
            pos = start;
            throw error("unknown name '" + name + "' (text must be quoted)");
        }

        private String matchKey() {
            for (String k : keys) {
                if (!k.isEmpty() && s.startsWith(k, pos)
                        && (pos + k.length() >= s.length() || !isIdent(s.charAt(pos + k.length())) || !isIdent(k.charAt(k.length() - 1)))) {
                    return k;
                }
            }
            return null;
        }

        private Node string(char quote) {
            int start = pos++;
            StringBuilder b = new StringBuilder();
            while (true) {
                if (pos >= s.length()) {
                    pos = start;
                    throw error("unclosed string " + quote);
                }
                char ch = s.charAt(pos++);
                if (ch == quote) {
                    if (pos < s.length() && s.charAt(pos) == quote) {
                        b.append(quote);
                        pos++;
                        continue;
                    }
                    break;
                }
                b.append(ch);
            }
            String v = b.toString();
            return () -> v;
        }

        private Node number() {
            int start = pos;
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
                pos++;
            }
            if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
                int e = pos + 1;
                if (e < s.length() && (s.charAt(e) == '+' || s.charAt(e) == '-')) {
                    e++;
                }
                if (e < s.length() && Character.isDigit(s.charAt(e))) {
                    pos = e;
                    while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                        pos++;
                    }
                }
            }
            String text = s.substring(start, pos);
            Object v;
            try {
                BigDecimal d = new BigDecimal(text);
                v = text.matches("\\d+") && d.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0 ? (Object) d.intValueExact() : d;
            } catch (NumberFormatException e) {
                pos = start;
                throw error("bad number '" + text + "'");
            }
            return () -> v;
        }

        private Node call(String name, int start) {
            String fn = name.toUpperCase(Locale.ROOT);
            UDFunction udf = udfs.get(fn);
            if (udf == null && !BUILTINS.contains(fn)) {
                pos = start;
                throw new IllegalArgumentException("Unknown function '" + name + "' in '" + s + "'");
            }
            int open = pos++;
            List<Node> args = new ArrayList<>();
            skip();
            if (!eat(")")) {
                do {
                    args.add(comparison());
                } while (eat(","));
                if (!eat(")")) {
                    if (pos >= s.length()) {
                        pos = open;
                        throw error("unclosed bracket of " + fn + "(");
                    }
                    throw error("unexpected '" + s.charAt(pos) + "' in " + fn + "(");
                }
            }
            if (udf != null) {
                return () -> udf.call(args.stream().map(a -> udfArg(a.eval())).toArray());
            }
            return () -> Functions.apply(fn, args);
        }
    }

    private static boolean isIdent(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$' || c == '#' || c == '@';
    }

    private static Object udfArg(Object v) {
        if (v instanceof BigDecimal && ((BigDecimal) v).scale() <= 0) {
            BigDecimal d = (BigDecimal) v;
            if (d.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0 && d.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) >= 0) {
                return d.intValue();
            }
        }
        return v;
    }

    // ---------------------------------------------------------------- values

    static BigDecimal num(Object v) {
        if (v == null) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof BigInteger) {
            return new BigDecimal((BigInteger) v);
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Collection && ((Collection<?>) v).size() == 1) {
            return num(((Collection<?>) v).iterator().next());
        }
        String t = String.valueOf(v).trim();
        if (t.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal d = parseNum(t);
        if (d == null) {
            throw new ClassCastException("Value is not a number: '" + (t.length() > 30 ? t.substring(0, 30) + "..." : t) + "'");
        }
        return d;
    }

    private static BigDecimal parseNum(String t) {
        try {
            return new BigDecimal(t.replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isNumeric(Object v) {
        return v instanceof Number || v instanceof String && !((String) v).trim().isEmpty() && parseNum(((String) v).trim()) != null;
    }

    static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue()).stripTrailingZeros().toPlainString();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "TRUE" : "FALSE";
        }
        if (v instanceof Date || v instanceof TemporalAccessor || v instanceof Calendar) {
            LocalDateTime d = date(v);
            return d.toLocalTime().equals(LocalTime.MIDNIGHT) ? d.toLocalDate().toString()
                    : d.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }
        if (v instanceof Collection) {
            List<String> parts = new ArrayList<>();
            ((Collection<?>) v).forEach(o -> parts.add(text(o)));
            return String.join(",", parts);
        }
        return v.toString();
    }

    static boolean bool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return num(v).signum() != 0;
        }
        String t = text(v).trim();
        if ("TRUE".equalsIgnoreCase(t)) {
            return true;
        }
        if ("FALSE".equalsIgnoreCase(t) || t.isEmpty()) {
            return false;
        }
        BigDecimal d = parseNum(t);
        return d == null || d.signum() != 0;
    }

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss", "yyyy-M-d", "yyyy/M/d", "yyyyMMdd", "yyyy年M月d日"};

    static LocalDateTime date(Object v) {
        if (v instanceof Date) {
            return LocalDateTime.ofInstant(new Date(((Date) v).getTime()).toInstant(), ZoneId.systemDefault());
        }
        if (v instanceof Calendar) {
            return date(((Calendar) v).getTime());
        }
        if (v instanceof LocalDateTime) {
            return (LocalDateTime) v;
        }
        if (v instanceof LocalDate) {
            return ((LocalDate) v).atStartOfDay();
        }
        if (v instanceof Collection && ((Collection<?>) v).size() == 1) {
            return date(((Collection<?>) v).iterator().next());
        }
        String t = v == null ? "" : v.toString().trim();
        if (t.length() > 19 && t.charAt(19) == '.') {
            t = t.substring(0, 19);
        }
        for (String p : DATE_PATTERNS) {
            try {
                DateTimeFormatter f = DateTimeFormatter.ofPattern(p);
                return p.contains("H") ? LocalDateTime.parse(t, f) : LocalDate.parse(t, f).atStartOfDay();
            } catch (RuntimeException ignore) {
                // next pattern
            }
        }
        throw new IllegalArgumentException("Illegal date string: " + t);
    }

    private static Date toDate(LocalDateTime d) {
        return Date.from(d.atZone(ZoneId.systemDefault()).toInstant());
    }

    private static Object plus(Object a, Object b) {
        if (a instanceof String && !isNumeric(a) && !((String) a).trim().isEmpty()
                || b instanceof String && !isNumeric(b) && !((String) b).trim().isEmpty()) {
            return text(a) + text(b);
        }
        return num(a).add(num(b));
    }

    static BigDecimal divide(BigDecimal a, BigDecimal b) {
        if (b.signum() == 0) {
            throw new ArithmeticException("Division by zero");
        }
        BigDecimal r = a.divide(b, MC).stripTrailingZeros();
        return r.scale() < 0 ? r.setScale(0) : r;
    }

    private static BigDecimal pow(BigDecimal a, BigDecimal b) {
        if (b.signum() >= 0 && b.stripTrailingZeros().scale() <= 0 && b.intValue() <= 999) {
            return a.pow(b.intValue());
        }
        BigDecimal r = new BigDecimal(Math.pow(a.doubleValue(), b.doubleValue()), MC).stripTrailingZeros();
        return r.scale() < 0 ? r.setScale(0) : r;
    }

    static int compare(Object a, Object b) {
        if ((a == null || a instanceof Number || isNumeric(a)) && (b == null || b instanceof Number || isNumeric(b))
                && (a instanceof Number || b instanceof Number || a != null && b != null)) {
            return num(a).compareTo(num(b));
        }
        if (a instanceof Date || a instanceof TemporalAccessor || b instanceof Date || b instanceof TemporalAccessor) {
            return date(a).compareTo(date(b));
        }
        return text(a).compareToIgnoreCase(text(b));
    }

    private static Boolean compareOp(String op, Object a, Object b) {
        int c = compare(a, b);
        switch (op) {
            case "=": return c == 0;
            case "<>": return c != 0;
            case "<": return c < 0;
            case ">": return c > 0;
            case "<=": return c <= 0;
            default: return c >= 0;
        }
    }

    // ---------------------------------------------------------------- functions

    private static final class Functions {

        static Object apply(String fn, List<Node> nodes) {
            if ("IF".equals(fn)) {
                arity(fn, nodes.size(), 2, 3);
                return bool(nodes.get(0).eval()) ? nodes.get(1).eval() : nodes.size() > 2 ? nodes.get(2).eval() : "";
            }
            List<Object> a = new ArrayList<>(nodes.size());
            for (Node n : nodes) {
                a.add(n.eval());
            }
            switch (fn) {
                case "SUM": case "AVG": case "AVERAGE": case "MIN": case "MAX": case "COUNT":
                    return aggregate(fn, a);
                case "ROUND": case "ROUNDUP": case "ROUNDDOWN": {
                    arity(fn, a.size(), 1, 2);
                    int digits = a.size() > 1 ? num(a.get(1)).intValue() : 0;
                    RoundingMode m = "ROUND".equals(fn) ? RoundingMode.HALF_UP : "ROUNDUP".equals(fn) ? RoundingMode.UP : RoundingMode.DOWN;
                    BigDecimal r = num(a.get(0)).setScale(digits, m);
                    return digits < 0 ? r.setScale(0) : r;
                }
                case "INT":
                    arity(fn, a.size(), 1, 1);
                    return num(a.get(0)).setScale(0, RoundingMode.FLOOR);
                case "ABS":
                    arity(fn, a.size(), 1, 1);
                    return num(a.get(0)).abs();
                case "LEN":
                    arity(fn, a.size(), 1, 1);
                    return text(a.get(0)).length();
                case "LEFT": case "RIGHT": {
                    arity(fn, a.size(), 1, 2);
                    String t = text(a.get(0));
                    int n = a.size() > 1 ? num(a.get(1)).intValue() : 1;
                    if (n < 0) {
                        throw new IllegalArgumentException(fn + ": number of characters must not be negative");
                    }
                    n = Math.min(n, t.length());
                    return "LEFT".equals(fn) ? t.substring(0, n) : t.substring(t.length() - n);
                }
                case "SUBSTRING": {
                    arity(fn, a.size(), 2, 3);
                    String t = text(a.get(0));
                    int start = num(a.get(1)).intValue();
                    if (start < 1 || start > t.length()) {
                        throw new StringIndexOutOfBoundsException("String index out of range: " + start + " (text length " + t.length() + ")");
                    }
                    int end = a.size() > 2 ? (int) Math.min((long) start - 1 + Math.max(0, num(a.get(2)).intValue()), t.length()) : t.length();
                    return t.substring(start - 1, end);
                }
                case "STRING":
                    arity(fn, a.size(), 1, 2);
                    return a.size() > 1 ? toChar(a.get(0), text(a.get(1))) : text(a.get(0));
                case "TRIM":
                    arity(fn, a.size(), 1, 1);
                    return text(a.get(0)).trim().replaceAll(" {2,}", " ");
                case "LOWER":
                    arity(fn, a.size(), 1, 1);
                    return text(a.get(0)).toLowerCase();
                case "UPPER":
                    arity(fn, a.size(), 1, 1);
                    return text(a.get(0)).toUpperCase();
                case "CONCAT": {
                    StringBuilder b = new StringBuilder();
                    flatten(a).forEach(o -> b.append(text(o)));
                    return b.toString();
                }
                case "REPT": {
                    arity(fn, a.size(), 2, 2);
                    int n = num(a.get(1)).intValue();
                    if (n < 0) {
                        throw new IllegalArgumentException("REPT: count must not be negative");
                    }
                    return text(a.get(0)).repeat(n);
                }
                case "FIND": {
                    arity(fn, a.size(), 2, 3);
                    String find = text(a.get(0)), within = text(a.get(1));
                    int start = a.size() > 2 ? num(a.get(2)).intValue() : 1;
                    int at = start < 1 ? -1 : within.indexOf(find, start - 1);
                    if (at < 0) {
                        throw new IllegalArgumentException("FIND: '" + find + "' not found");
                    }
                    return at + 1;
                }
                case "REPLACE": {
                    arity(fn, a.size(), 4, 4);
                    String t = text(a.get(0));
                    int start = Math.min(Math.max(num(a.get(1)).intValue(), 1) - 1, t.length());
                    int end = Math.min(start + Math.max(num(a.get(2)).intValue(), 0), t.length());
                    return t.substring(0, start) + text(a.get(3)) + t.substring(end);
                }
                case "SUBSTITUTE": {
                    arity(fn, a.size(), 3, 4);
                    String t = text(a.get(0)), old = text(a.get(1)), rep = text(a.get(2));
                    if (old.isEmpty()) {
                        return t;
                    }
                    if (a.size() < 4) {
                        return t.replace(old, rep);
                    }
                    int nth = num(a.get(3)).intValue(), at = -1;
                    for (int i = 0; i < nth; i++) {
                        at = t.indexOf(old, at + 1);
                        if (at < 0) {
                            return t;
                        }
                    }
                    return t.substring(0, at) + rep + t.substring(at + old.length());
                }
                case "DATE": {
                    arity(fn, a.size(), 3, 3);
                    LocalDate d = LocalDate.of(num(a.get(0)).intValue(), 1, 1)
                            .plusMonths(num(a.get(1)).intValue() - 1L).plusDays(num(a.get(2)).intValue() - 1L);
                    return toDate(d.atStartOfDay());
                }
                case "NOW":
                    arity(fn, a.size(), 0, 0);
                    return new Date();
                case "YEAR":
                    arity(fn, a.size(), 1, 1);
                    return date(a.get(0)).getYear();
                case "MONTH":
                    arity(fn, a.size(), 1, 1);
                    return date(a.get(0)).getMonthValue();
                case "DAY":
                    arity(fn, a.size(), 1, 1);
                    return date(a.get(0)).getDayOfMonth();
                case "QUARTER":
                    arity(fn, a.size(), 1, 1);
                    return (date(a.get(0)).getMonthValue() - 1) / 3 + 1;
                case "WEEK":
                    arity(fn, a.size(), 1, 1);
                    return date(a.get(0)).get(WeekFields.SUNDAY_START.weekOfYear());
                case "DATEDIF":
                    arity(fn, a.size(), 3, 3);
                    return dateDif(date(a.get(0)).toLocalDate(), date(a.get(1)).toLocalDate(), text(a.get(2)).toUpperCase());
                case "TO_CHAR":
                    arity(fn, a.size(), 1, 2);
                    return toChar(a.get(0), a.size() > 1 ? text(a.get(1)) : null);
                case "EMPTY_TO_NUMBER": {
                    arity(fn, a.size(), 1, 2);
                    Object v = a.get(0);
                    boolean empty = v == null || text(v).trim().isEmpty();
                    return empty ? (a.size() > 1 ? num(a.get(1)) : BigDecimal.ZERO) : num(v);
                }
                default:
                    throw new IllegalArgumentException("Unknown function '" + fn + "'");
            }
        }

        private static void arity(String fn, int n, int min, int max) {
            if (n < min || n > max) {
                throw new IllegalArgumentException("Function " + fn + " expects " + (min == max ? String.valueOf(min) : min + " to " + max)
                        + " argument(s), got " + n);
            }
        }

        private static List<Object> flatten(List<?> args) {
            List<Object> out = new ArrayList<>();
            for (Object o : args) {
                if (o instanceof Collection) {
                    out.addAll(flatten(new ArrayList<>((Collection<?>) o)));
                } else if (o instanceof Object[]) {
                    out.addAll(flatten(Arrays.asList((Object[]) o)));
                } else {
                    out.add(o);
                }
            }
            return out;
        }

        private static Object aggregate(String fn, List<Object> args) {
            if (args.isEmpty()) {
                // the message "0" is what the print formula validators map to "aggregate needs at least one argument"
                throw new IllegalArgumentException("0");
            }
            List<Object> values = new ArrayList<>();
            for (Object o : flatten(args)) {
                if (o != null && !(o instanceof String && ((String) o).trim().isEmpty())) {
                    values.add(o);
                }
            }
            switch (fn) {
                case "COUNT":
                    return values.size();
                case "MIN": case "MAX": {
                    if (values.isEmpty()) {
                        return BigDecimal.ZERO;
                    }
                    Object best = values.get(0);
                    for (Object o : values) {
                        int c = compare(o, best);
                        if ("MIN".equals(fn) ? c < 0 : c > 0) {
                            best = o;
                        }
                    }
                    return isNumeric(best) ? num(best) : best;
                }
                default: {
                    BigDecimal sum = BigDecimal.ZERO;
                    for (Object o : values) {
                        sum = sum.add(num(o));
                    }
                    if ("SUM".equals(fn)) {
                        return sum;
                    }
                    if (values.isEmpty()) {
                        throw new ArithmeticException(fn + " of no values");
                    }
                    return divide(sum, BigDecimal.valueOf(values.size()));
                }
            }
        }

        private static int dateDif(LocalDate start, LocalDate end, String unit) {
            if (end.isBefore(start)) {
                throw new IllegalArgumentException("DATEDIF: start date is after end date");
            }
            Period p = Period.between(start, end);
            switch (unit) {
                case "Y": return p.getYears();
                case "M": return (int) p.toTotalMonths();
                case "D": return (int) ChronoUnit.DAYS.between(start, end);
                case "YM": return p.getMonths();
                case "MD": return p.getDays();
                case "YD": {
                    LocalDate s2 = start.withYear(end.getYear());
                    if (s2.isAfter(end)) {
                        s2 = s2.minusYears(1);
                    }
                    return (int) ChronoUnit.DAYS.between(s2, end);
                }
                default: throw new IllegalArgumentException("DATEDIF: unknown unit '" + unit + "' (Y, M, D, YM, MD, YD)");
            }
        }

        private static String toChar(Object v, String fmt) {
            boolean dateLike = v instanceof Date || v instanceof TemporalAccessor || v instanceof Calendar;
            if (v instanceof Number) {
                return fmt == null || fmt.isEmpty() ? text(v) : new DecimalFormat(fmt).format(num(v));
            }
            if (!dateLike && (fmt == null || fmt.isEmpty())) {
                return text(v);
            }
            LocalDateTime d;
            try {
                d = date(v);
            } catch (IllegalArgumentException e) {
                if (dateLike) {
                    throw e;
                }
                return text(v);
            }
            String f = fmt == null || fmt.isEmpty() ? "yyyy-MM-dd" : javaPattern(fmt);
            return d.format(DateTimeFormatter.ofPattern(f));
        }

        /** Oracle-style tokens (YYYY, DD, HH24, MI, SS) to java.time ones; java patterns pass unchanged. */
        private static String javaPattern(String f) {
            return f.replace("YYYY", "yyyy").replace("YY", "yy").replace("DD", "dd").replace("HH24", "HH")
                    .replace("HH12", "hh").replace("MI", "mm").replace("SS", "ss");
        }
    }
}
