// Stand-in for the platform's basedata entity type: number/name properties, flex property, master-id settings.
package kd.bos.entity;

public class BasedataEntityType extends RefEntityType {
    private String flexProperty;
    private int masteridType;
    private String masteridPropName;

    public String getFlexProperty() { return flexProperty; }

    public void setFlexProperty(String flexProperty) { this.flexProperty = flexProperty; }

    public int getMasteridType() { return masteridType; }

    public void setMasteridType(int masteridType) { this.masteridType = masteridType; }

    public String getMasteridPropName() { return masteridPropName; }

    public void setMasteridPropName(String masteridPropName) { this.masteridPropName = masteridPropName; }
}
