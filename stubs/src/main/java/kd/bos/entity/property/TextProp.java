// Stand-in for the platform's text field property (String value); password fields print masked.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    private boolean password;

    public TextProp() {
        super(String.class, null);
    }

    public boolean isPassword() { return password; }

    public void setPassword(boolean password) { this.password = password; }
}
