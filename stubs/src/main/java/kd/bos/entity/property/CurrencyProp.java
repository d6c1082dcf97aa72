// Stand-in for the platform's currency property: basedata referring to a currency (number, sign, amtprecision, priceprecision).
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
}
