// Stand-in for the platform's big-integer field property (Long value).
package kd.bos.entity.property;

public class BigIntProp extends LongProp {
}
