// Stand-in for the platform's field appearance metadata: a field control with its type and display mask.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<Object> {
    private String mask;
    private String type;

    public String getMask() { return mask; }

    public void setMask(String mask) { this.mask = mask; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }
}
