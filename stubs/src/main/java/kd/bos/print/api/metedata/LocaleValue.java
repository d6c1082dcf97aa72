// Stand-in for the print metadata's multi-language value: a map language -> value ({"zh_CN":..,"en_US":..}).
package kd.bos.print.api.metedata;

import java.util.LinkedHashMap;

import kd.bos.print.api.PrintContext;

public class LocaleValue<T> extends LinkedHashMap<String, T> {
    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_LANG = "zh_CN";

    /** The value of the current print language, else the default value. */
    public T getLocaleValue() {
        T v = get(PrintContext.get().getLang());
        return v != null ? v : getDefaultValue();
    }

    /** The value of zh_CN, else the first non-null one. */
    public T getDefaultValue() {
        T v = get(DEFAULT_LANG);
        if (v != null) return v;
        for (T x : values()) if (x != null) return x;
        return null;
    }
    public void putDefaultValue(T value) { put(DEFAULT_LANG, value); }
}
