// Stand-in for the filter builder: turns a FilterCondition's rows (with brackets, and/or logic) into one QFilter.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean ignoreInvalid) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public void buildFilter(boolean ignoreInvalid) {
        qFilter = null;
        if (condition == null || condition.getFilterRow().isEmpty()) return;
        tokens = new ArrayList<>();
        for (SimpleFilterRow row : condition.getFilterRow()) {
            if (!tokens.isEmpty()) tokens.add("1".equals(row.getLogic()) || "or".equalsIgnoreCase(row.getLogic()) ? "OR" : "AND");
            for (int i = count(row.getLeftBracket(), '('); i > 0; i--) tokens.add("(");
            QFilter f = toFilter(row);
            tokens.add(f == null ? new QFilter("1", "=", 1) : f);
            for (int i = count(row.getRightBracket(), ')'); i > 0; i--) tokens.add(")");
        }
        pos = 0;
        qFilter = orExpr();
    }

    private List<Object> tokens;
    private int pos;

    // SQL precedence: AND binds tighter than OR; brackets group
    private QFilter orExpr() {
        QFilter left = andExpr();
        while (pos < tokens.size() && "OR".equals(tokens.get(pos))) { pos++; left = join(left, andExpr(), "OR"); }
        return left;
    }

    private QFilter andExpr() {
        QFilter left = primary();
        while (pos < tokens.size() && "AND".equals(tokens.get(pos))) { pos++; left = join(left, primary(), "AND"); }
        return left;
    }

    private QFilter primary() {
        Object t = pos < tokens.size() ? tokens.get(pos++) : null;
        if ("(".equals(t)) {
            QFilter f = orExpr();
            if (pos < tokens.size() && ")".equals(tokens.get(pos))) pos++;
            return f;
        }
        while (pos < tokens.size() && ")".equals(tokens.get(pos)) && !(t instanceof QFilter)) pos++;
        return t instanceof QFilter ? (QFilter) t : new QFilter("1", "=", 1);
    }

    public QFilter getQFilter() { return qFilter; }

    private static QFilter join(QFilter left, QFilter right, String logic) {
        if (left == null) return right;
        // "1 = 1" wrapper so that the nest applies to the whole left side
        QFilter wrapped = new QFilter("1", "=", 1).and(left);
        return "OR".equals(logic) ? wrapped.or(right) : wrapped.and(right);
    }

    private static int count(String s, char c) {
        int n = 0;
        if (s != null) for (char ch : s.toCharArray()) if (ch == c) n++;
        return n;
    }

    private QFilter toFilter(SimpleFilterRow row) {
        String field = row.getFieldName();
        if (field == null || field.isEmpty()) return null;
        String root = field.split("\\.")[0];
        if (entityType != null && !"id".equalsIgnoreCase(root) && entityType.getProperty(root) == null && !entityType.getAllEntities().containsKey(root)) return null;
        String cp = op(row.getCompareType());
        List<Object> values = row.getValue();
        Object value = cp.endsWith("in") ? values : (values.isEmpty() ? null : values.get(0));
        if (value == null && !cp.contains("null")) return null;
        if (cp.endsWith("like") && value != null && !String.valueOf(value).contains("%")) value = "%" + value + "%";
        return new QFilter(field, cp, value);
    }

    private static String op(String compareType) {
        String c = compareType == null ? "=" : compareType.trim().toLowerCase().replace("_", "");
        switch (c) {
            case "67": case "equal": case "equals": case "eq": return "=";
            case "83": case "notequal": case "ne": case "<>": return "!=";
            case "greater": case "gt": return ">";
            case "greaterorequal": case "ge": return ">=";
            case "less": case "lt": return "<";
            case "lessorequal": case "le": return "<=";
            case "59": case "contains": case "like": return "like";
            case "notcontains": case "notlike": return "not like";
            case "isnull": case "is null": return "is null";
            case "isnotnull": case "is not null": return "is not null";
            case "notin": case "not in": return "not in";
            default: return c;
        }
    }
}
