// Stand-in for the platform's amount field property (decimal scaled by its currency).
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
}
