// Stand-in for the platform's data set: a closable, one-pass iterator of rows; DataSet.of builds one from columns and row values.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public interface DataSet extends Iterator<Row>, Iterable<Row>, AutoCloseable {

    @Override
    void close();

    /** Column names in order. */
    List<String> getColumnNames();

    static DataSet of(List<String> columns, List<Object[]> rows) {
        List<String> cols = Collections.unmodifiableList(new ArrayList<>(columns));
        Iterator<Object[]> it = new ArrayList<>(rows).iterator();
        return new DataSet() {
            public boolean hasNext() { return it.hasNext(); }

            public Row next() { return new Row(cols, it.next()); }

            public Iterator<Row> iterator() { return this; }

            public List<String> getColumnNames() { return cols; }

            public void close() {
            }
        };
    }
}
