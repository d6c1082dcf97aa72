// Stand-in for the platform's basedata (reference) property: its column holds the referenced id, its value is the referenced DynamicObject of getComplexType() (EntityMetadataCache.getRefType of getBaseEntityId()).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends DynamicProperty implements IComplexProperty {
    private String baseEntityId;
    private int refDepth = 1;

    public BasedataProp() {
        setPropertyType(DynamicObject.class);
    }

    public String getBaseEntityId() { return baseEntityId; }

    public void setBaseEntityId(String baseEntityId) { this.baseEntityId = baseEntityId; }

    public void setRefDepth(int refDepth) { this.refDepth = refDepth; }

    @Override
    public DynamicObjectType getComplexType() {
        return baseEntityId == null ? null : EntityMetadataCache.getRefType(baseEntityId, refDepth);
    }

    public DynamicObjectType getDynamicComplexPropertyType() { return getComplexType(); }
}
