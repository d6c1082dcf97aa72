// Stand-in for the print engine's image field: value is an image key/url (read through the attachment service).
package kd.bos.print.core.data.field;

public class ImageField extends Field<String> {
    public ImageField(String value) { super(value); }

    @Override
    protected String formatValue() { return ""; }
}
