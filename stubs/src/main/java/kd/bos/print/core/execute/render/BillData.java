// Stand-in part of the print engine: the data of one printed bill (main row with entries, other data sources' rows) and the lookup of a bound field / grid rows by data source name.
package kd.bos.print.core.execute.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.execute.importer.impl.R1PDataGrid_D2W;

public class BillData {
    final Object pkId;
    final DataRowSet main;
    /** data source name (first segment for form sources) -> rows; MAIN/entries/attach read from main. */
    final Map<String, List<DataRowSet>> others = new HashMap<>();
    final Map<String, DsType> kinds;
    final String mainName;

    BillData(Object pkId, DataRowSet main, String mainName, Map<String, DsType> kinds) {
        this.pkId = pkId;
        this.main = main == null ? new DataRowSet() : main;
        this.mainName = mainName;
        this.kinds = kinds;
    }

    public Object getPkId() { return pkId; }

    static boolean isSystem(String ds) { return ds != null && ds.contains("[System]"); }

    static String[] segs(String ds) { return ds.split("\\."); }

    DsType kind(String ds) { return ds == null ? null : kinds.get(ds); }

    /** Rows a grid bound to the data source repeats over. */
    List<DataRowSet> rows(String ds) {
        if (ds == null || ds.isEmpty()) return Collections.emptyList();
        DsType k = kind(ds);
        if (k == null || k == DsType.MAIN || k == DsType.ENTRY || k == DsType.SUBENTRY) {
            String[] s = segs(ds);
            if (s.length == 1) return k == null ? Collections.emptyList() : Collections.singletonList(main);
            List<DataRowSet> level = Collections.singletonList(main);
            for (int i = 1; i < s.length; i++) {
                List<DataRowSet> next = new ArrayList<>();
                for (DataRowSet r : level) next.addAll(r.getCollectionField(s[i]).getValue());
                if (next.isEmpty() && i == s.length - 1 && i == 1) {
                    // a sub entry named directly under the bill: collect it from every entry row
                    for (Field f : main.getFields().values()) {
                        if (f.getValue() instanceof List) {
                            for (Object o : (List<?>) f.getValue()) if (o instanceof DataRowSet) next.addAll(((DataRowSet) o).getCollectionField(s[i]).getValue());
                        }
                    }
                }
                level = next;
            }
            return level;
        }
        if (k == DsType.ATTACH) return Collections.singletonList(main);
        List<DataRowSet> l = others.get(ds);
        return l == null ? Collections.emptyList() : l;
    }

    /** The field of a bound key: from the current row when it belongs to the source, else the source's first row. */
    Field field(String ds, String key, DataRowSet row, String rowDs) {
        if (key == null) return NullField.get();
        if (row != null && ds != null && ds.equals(rowDs)) return row.getField(key);
        DsType k = kind(ds);
        if (k == DsType.ATTACH) {
            String[] s = segs(ds);
            Field f = main.getField(key);
            return f instanceof NullField && s.length > 1 ? main.getField(s[s.length - 1]) : f;
        }
        if (k == DsType.MAIN && segs(ds).length == 1) {
            // merged printing copies the head values of every bill into its entry rows
            if (row != null && row.containsKey(R1PDataGrid_D2W.getMergeHeadField(key))) return row.getField(R1PDataGrid_D2W.getMergeHeadField(key));
            return main.getField(key);
        }
        List<DataRowSet> rs = rows(ds);
        return rs.isEmpty() ? NullField.get() : rs.get(0).getField(key);
    }

    /** All values of a key over the source's rows (formulas over entries). */
    List<Field> fields(String ds, String key) {
        List<Field> out = new ArrayList<>();
        for (DataRowSet r : rows(ds)) out.add(r.getField(key));
        return out;
    }

    boolean isMultiRow(String ds) {
        DsType k = kind(ds);
        return k != null && k != DsType.MAIN && k != DsType.ATTACH && k != DsType.APPROVEACTIVITY;
    }
}
