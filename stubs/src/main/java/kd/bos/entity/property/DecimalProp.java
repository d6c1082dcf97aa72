// Stand-in for the platform's decimal field property (BigDecimal value): scale and the currency/unit property controlling it.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    private int scale = 2;
    private String controlPropName;

    public DecimalProp() {
        super(BigDecimal.class, BigDecimal.ZERO);
    }

    public int getScale() { return scale; }

    public void setScale(int scale) { this.scale = scale; }

    public String getControlPropName() { return controlPropName; }

    public void setControlPropName(String controlPropName) { this.controlPropName = controlPropName; }
}
