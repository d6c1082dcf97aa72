// Stand-in for the platform's SQL builder: fragments with their positional parameters; appendIn writes "field in (?,..)".
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String fragment, Object... args) {
        text(fragment);
        if (args != null) {
            Collections.addAll(params, args);
        }
        return this;
    }

    public SqlBuilder appendIn(String field, Object[] values) {
        if (values == null || values.length == 0) {
            return text(field + " in (null)");
        }
        StringBuilder in = new StringBuilder(field).append(" in (");
        for (int i = 0; i < values.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            params.add(values[i]);
        }
        return text(in.append(')').toString());
    }

    private SqlBuilder text(String fragment) {
        if (fragment == null || fragment.isEmpty()) {
            return this;
        }
        if (sql.length() > 0 && !Character.isWhitespace(sql.charAt(sql.length() - 1)) && !Character.isWhitespace(fragment.charAt(0))) {
            sql.append(' ');
        }
        sql.append(fragment);
        return this;
    }

    public String getSQL() { return sql.toString(); }

    public Object[] getParams() { return params.toArray(); }

    @Override
    public String toString() { return sql + " " + params; }
}
