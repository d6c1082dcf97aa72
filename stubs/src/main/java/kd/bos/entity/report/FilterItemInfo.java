// Stand-in for a report filter item: a property name and its value (and compare type).
package kd.bos.entity.report;

public class FilterItemInfo {
    private String propName;
    private Object value;
    private String compareType;

    public FilterItemInfo() { }

    public FilterItemInfo(String propName, Object value) { this(propName, value, "="); }

    public FilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName; this.value = value; this.compareType = compareType;
    }

    public String getPropName() { return propName; }
    public void setPropName(String propName) { this.propName = propName; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
    public String getCompareType() { return compareType; }
    public void setCompareType(String compareType) { this.compareType = compareType; }
}
