// Stand-in for the platform's entry property: a DynamicObjectCollection of its EntryType's rows (alias = the entry table).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicProperty implements ICollectionProperty {
    private EntryType itemType;

    public EntryProp() {
        setPropertyType(DynamicObjectCollection.class);
    }

    @Override
    public EntryType getItemType() { return itemType; }

    public void setItemType(EntryType itemType) { this.itemType = itemType; }

    public EntryType getDynamicCollectionItemPropertyType() { return itemType; }

    public EntryType getComplexType() { return itemType; }
}
