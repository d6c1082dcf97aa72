// Stand-in for the platform's reference property contract (basedata, flex): its value is one DynamicObject of getComplexType().
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
    IDataEntityType getComplexType();
}
