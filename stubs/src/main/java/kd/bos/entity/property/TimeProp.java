// Stand-in for the platform's time field property (Integer seconds of the day).
package kd.bos.entity.property;

public class TimeProp extends FieldProp {
    public TimeProp() {
        super(Integer.class, null);
    }
}
