// Stand-in for the platform's flex-field property: a reference to a flex data row (bos_flexdata, "value" holds its JSON) with the basedata property it belongs to and its flex type.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
    private String basePropertyKey;
    private int flexTypeId;

    public String getBasePropertyKey() { return basePropertyKey; }

    public void setBasePropertyKey(String basePropertyKey) { this.basePropertyKey = basePropertyKey; }

    public int getFlexTypeId() { return flexTypeId; }

    public void setFlexTypeId(int flexTypeId) { this.flexTypeId = flexTypeId; }
}
