// Stand-in for the platform's form entity type: the head type with its entries (getAllEntities) and fields (getAllFields).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private String mainOrg;

    public String getMainOrg() { return mainOrg; }

    public void setMainOrg(String mainOrg) { this.mainOrg = mainOrg; }

    /** This type, its entries and their subentries, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(EntityType t, Map<String, EntityType> all) {
        all.put(t.getName(), t);
        for (IDataEntityProperty p : t.getProperties()) {
            if (p instanceof EntryProp) {
                collect(((EntryProp) p).getItemType(), all);
            }
        }
    }

    /** The fields of all entities by name (entry collections excluded; the head's win on clashes). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (EntityType t : getAllEntities().values()) {
            for (IDataEntityProperty p : t.getProperties()) {
                if (!(p instanceof EntryProp)) {
                    all.putIfAbsent(p.getName(), p);
                }
            }
        }
        return all;
    }
}
