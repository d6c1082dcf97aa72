// Stand-in for the platform's integer field property (Integer value).
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    public IntegerProp() {
        super(Integer.class, 0);
    }
}
