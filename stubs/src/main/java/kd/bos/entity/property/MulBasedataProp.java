// Stand-in for the platform's multi-select basedata property: a collection of rows of a hidden item type (pk "pkid" = fpkid, BasedataProp "fbasedataid") kept in the relation table getAlias() (fpkid, fid, fbasedataid); getComplexType() is the reference type of getBaseEntityId().
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class MulBasedataProp extends DynamicProperty implements ICollectionProperty {
    private String baseEntityId;
    private int refDepth = 1;
    private DynamicObjectType itemType;

    public MulBasedataProp() {
        setPropertyType(DynamicObjectCollection.class);
    }

    public String getBaseEntityId() { return baseEntityId; }

    public void setBaseEntityId(String baseEntityId, int refDepth) {
        this.baseEntityId = baseEntityId;
        this.refDepth = refDepth;
    }

    public DynamicObjectType getComplexType() {
        return baseEntityId == null ? null : EntityMetadataCache.getRefType(baseEntityId, refDepth);
    }

    @Override
    public DynamicObjectType getItemType() { return itemType; }

    public void setItemType(DynamicObjectType itemType) { this.itemType = itemType; }

    public DynamicObjectType getDynamicCollectionItemPropertyType() { return itemType; }
}
