// Stand-in for one row of a filter condition: ( field compareType values ) joined by logic "0"=and / "1"=or.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class SimpleFilterRow {
    private String fieldName;
    private String compareType = "=";
    private List<Object> value = new ArrayList<>();
    private String logic = "0";
    private String leftBracket = "";
    private String rightBracket = "";

    public SimpleFilterRow() { }

    public SimpleFilterRow(String fieldName, String compareType, List<Object> value) {
        this.fieldName = fieldName; this.compareType = compareType; this.value = value == null ? new ArrayList<>() : value;
    }

    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public String getCompareType() { return compareType; }
    public void setCompareType(String compareType) { this.compareType = compareType; }
    public List<Object> getValue() { return value; }
    public void setValue(List<Object> value) { this.value = value == null ? new ArrayList<>() : value; }
    public String getLogic() { return logic; }
    public void setLogic(String logic) { this.logic = logic; }
    public String getLeftBracket() { return leftBracket; }
    public void setLeftBracket(String leftBracket) { this.leftBracket = leftBracket; }
    public String getRightBracket() { return rightBracket; }
    public void setRightBracket(String rightBracket) { this.rightBracket = rightBracket; }
}
