// Stand-in for the print engine's data row: field key -> Field (entries as CollectionField).
package kd.bos.print.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;

public class DataRowSet {
    private final Map<String, Field> fields = new LinkedHashMap<>();

    public void put(String key, Field field) { fields.put(key, field == null ? NullField.get() : field); }

    /** The field of the key, NullField when absent. */
    public Field getField(String key) {
        Field f = fields.get(key);
        return f == null ? NullField.get() : f;
    }

    /** The entry rows of the key, an empty collection when absent. */
    public CollectionField getCollectionField(String key) {
        Field f = fields.get(key);
        return f instanceof CollectionField ? (CollectionField) f : new CollectionField();
    }

    public boolean containsKey(String key) { return fields.containsKey(key); }

    public Map<String, Field> getFields() { return fields; }

    @Override
    public String toString() { return fields.toString(); }
}
