// Stand-in for the platform's price field property (decimal scaled by its currency's price precision).
package kd.bos.entity.property;

public class PriceProp extends DecimalProp {
}
