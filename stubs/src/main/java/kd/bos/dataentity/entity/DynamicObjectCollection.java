// Stand-in for the platform's row collection (entries, multi-select basedata, query results): a list of DynamicObjects of one item type.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType type;
    private transient Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent, Collection<DynamicObject> items) {
        this(type, parent);
        for (DynamicObject o : items) {
            add(o);
        }
    }

    public DynamicObjectType getDynamicObjectType() { return type; }

    public void setDynamicObjectType(DynamicObjectType type) { this.type = type; }

    public Object getParent() { return parent; }

    public void setParent(Object parent) { this.parent = parent; }

    @Override
    public boolean add(DynamicObject o) {
        if (o != null && parent != null && o.getParent() == null) {
            o.setParent(parent);
        }
        return super.add(o);
    }

    @Override
    public void add(int index, DynamicObject o) {
        if (o != null && parent != null && o.getParent() == null) {
            o.setParent(parent);
        }
        super.add(index, o);
    }
}
