// Stand-in for the platform's signature field property (String value: image url/path).
package kd.bos.entity.property;

public class SignatureProp extends FieldProp {
    public SignatureProp() {
        super(String.class, null);
    }
}
