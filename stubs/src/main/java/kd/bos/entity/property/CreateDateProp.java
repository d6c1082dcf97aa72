// Stand-in for the platform's creation time field property.
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
}
