// Stand-in for a flex (auxiliary) property definition: id, flex field key, display name, value type and source entity.
package kd.bos.entity.flex;

public class FlexProperty {
    private long id;
    private String flexField;
    private String name;
    private String valueType;
    private String valueSource;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getFlexField() { return flexField; }
    public void setFlexField(String flexField) { this.flexField = flexField; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValueType() { return valueType; }
    public void setValueType(String valueType) { this.valueType = valueType; }
    public String getValueSource() { return valueSource; }
    public void setValueSource(String valueSource) { this.valueSource = valueSource; }
}
