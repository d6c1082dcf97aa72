// Stand-in for the print engine's time field: "HH:mm:ss" text plus the seconds value.
package kd.bos.print.core.data.field;

public class TimeField extends Field<String> {
    private Integer realValue;

    public TimeField(String value) { super(value); }

    public Integer getRealValue() { return realValue; }
    public void setRealValue(Integer realValue) { this.realValue = realValue; }
}
