// Stand-in for the platform's collection property contract (entries, multi-select basedata): a DynamicObjectCollection of getItemType().
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
    IDataEntityType getItemType();
}
