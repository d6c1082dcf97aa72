// Stand-in for the platform's referable entity type: one with number and name properties.
package kd.bos.entity;

public class RefEntityType extends BillEntityType {
    private String numberProperty = "number";
    private String nameProperty = "name";

    public String getNumberProperty() { return numberProperty; }

    public void setNumberProperty(String numberProperty) { this.numberProperty = numberProperty; }

    public String getNameProperty() { return nameProperty; }

    public void setNameProperty(String nameProperty) { this.nameProperty = nameProperty; }
}
