// Stand-in for the print engine's empty field (shared instance, prints nothing).
package kd.bos.print.core.data.field;

public class NullField extends Field<Object> {
    private static final NullField INSTANCE = new NullField();

    public static NullField get() { return INSTANCE; }

    @Override
    public String getDisplayText() { return ""; }
}
