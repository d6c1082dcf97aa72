// Stand-in for the platform's date field property (date only).
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
    public DateProp() {
        setRegionType(1);
    }
}
