// Stand-in for the platform's runtime form control: a control with its key.
package kd.bos.form.control;

public class Control {
    private String key;

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }
}
