// Stand-in for the platform's long field property (Long value; also the primary key "id").
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    public LongProp() {
        super(Long.class, 0L);
    }
}
