// Stand-in for the platform's measure-unit property: basedata referring to a unit (precision).
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {
}
