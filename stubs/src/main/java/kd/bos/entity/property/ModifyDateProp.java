// Stand-in for the platform's modification time field property.
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
}
