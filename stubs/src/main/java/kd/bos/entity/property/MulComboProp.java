// Stand-in for the platform's multi-select combo field property (value ",A,B,").
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
}
