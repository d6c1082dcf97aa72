// Stand-in for the platform's combo field property (String value) with its items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp() {
        super(String.class, null);
    }

    public List<ValueMapItem> getComboItems() { return comboItems; }

    public void setComboItems(List<ValueMapItem> comboItems) { this.comboItems = comboItems; }

    /** The display name of the item with that value, "" when none. */
    public String getItemByName(String value) {
        for (ValueMapItem item : comboItems) {
            if (item.getValue() != null && item.getValue().equals(value)) {
                return item.getName() == null ? "" : item.getName().toString();
            }
        }
        return "";
    }
}
