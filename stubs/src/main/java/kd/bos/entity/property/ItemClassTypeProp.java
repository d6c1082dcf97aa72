// Stand-in for the platform's item-class type field property: its value names the basedata form an ItemClassProp refers to.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class ItemClassTypeProp extends ComboProp {
    private List<String> itemTypeIds = new ArrayList<>();
    private int refDepth = 1;

    public List<String> getItemTypeIds() { return itemTypeIds; }

    public void setItemTypeIds(List<String> itemTypeIds, int refDepth) {
        this.itemTypeIds = itemTypeIds;
        this.refDepth = refDepth;
    }

    /** formId -> its (reference) entity type. */
    public Map<String, DynamicObjectType> getItemTypes() {
        Map<String, DynamicObjectType> types = new LinkedHashMap<>();
        for (String id : itemTypeIds) {
            types.put(id, EntityMetadataCache.getRefType(id, refDepth));
        }
        return types;
    }
}
