// Stand-in for the platform's date/time field editor: a control with its display mask.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class DateTimeEdit extends Control {
    private String mask;

    public String getMask() { return mask; }

    public void setMask(String mask) { this.mask = mask; }
}
