// Stand-in for the platform's administrative-division field property (value: the division id).
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {
    public AdminDivisionProp() {
        super(Object.class, null);
    }
}
