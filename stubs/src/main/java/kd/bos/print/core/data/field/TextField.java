// Stand-in for the print engine's text field.
package kd.bos.print.core.data.field;

public class TextField extends Field<String> {
    public TextField(String value) { super(value); }
}
