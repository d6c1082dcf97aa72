// Stand-in for the platform's picture field property (String value: image url/path).
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
    public PictureProp() {
        super(String.class, null);
    }
}
