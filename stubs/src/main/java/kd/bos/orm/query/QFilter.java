// Stand-in for the ORM query filter: property path, compare operator, value, with and/or nests; OrmStore turns it into SQL.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    /** A filter joined to this one by "AND" or "OR". */
    public static final class Nest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        Nest(String op, QFilter filter) { this.op = op; this.filter = filter; }

        public String getOp() { return op; }

        public QFilter getFilter() { return filter; }
    }

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Nest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) nests.add(new Nest("AND", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        if (filter != null) nests.add(new Nest("OR", filter));
        return this;
    }

    public String getProperty() { return property; }

    public String getCP() { return cp; }

    public Object getValue() { return value; }

    public List<Nest> getNests() { return nests; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(property).append(' ').append(cp).append(' ').append(value);
        for (Nest n : nests) sb.append(' ').append(n.op).append(" (").append(n.filter).append(')');
        return sb.toString();
    }
}
