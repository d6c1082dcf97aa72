// Stand-in for the platform's item-class property: a reference whose basedata form is named by another field (getTypePropName(), an ItemClassTypeProp); getComplexType() is that field's first item type unless a form is fixed.
package kd.bos.entity.property;

import java.util.Iterator;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ItemClassProp extends BasedataProp {
    private String typePropName;

    public String getTypePropName() { return typePropName; }

    public void setTypePropName(String typePropName) { this.typePropName = typePropName; }

    @Override
    public DynamicObjectType getComplexType() {
        if (getBaseEntityId() != null) {
            return super.getComplexType();
        }
        DynamicProperty typeProp = getParent() == null || typePropName == null ? null : getParent().getProperty(typePropName);
        if (typeProp instanceof ItemClassTypeProp) {
            Iterator<DynamicObjectType> it = ((ItemClassTypeProp) typeProp).getItemTypes().values().iterator();
            return it.hasNext() ? it.next() : null;
        }
        return null;
    }
}
