// Stand-in for the ORM's multi-language value of a MuliLangTextProp: a LocaleString read from a table and its _l table.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
