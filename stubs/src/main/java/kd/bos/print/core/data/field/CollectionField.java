// Stand-in for the print engine's collection field: the rows of an entry (one DataRowSet each).
package kd.bos.print.core.data.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;

public class CollectionField extends Field<List<DataRowSet>> {
    public CollectionField() { super(new ArrayList<>()); }
    public CollectionField(List<DataRowSet> rows) { super(rows == null ? new ArrayList<>() : rows); }

    public void add(DataRowSet row) {
        if (value == null) value = new ArrayList<>();
        value.add(row);
    }

    @Override
    protected String formatValue() { return ""; }
}
