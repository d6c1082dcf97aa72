// Stand-in for the platform's check-box field property (Boolean value).
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    public BooleanProp() {
        super(Boolean.class, Boolean.FALSE);
    }
}
