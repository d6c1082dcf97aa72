// Stand-in for the platform's multi-language text: language id -> text; toString() gives the current language's text (else the first one).
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    /** The request's language id, e.g. "zh_CN". */
    public static String currentLang() {
        try {
            Object lang = RequestContext.get().getLang();
            return lang == null ? "zh_CN" : lang.toString();
        } catch (RuntimeException e) {
            return "zh_CN";
        }
    }

    public void setItem(String lang, String value) { put(lang, value); }

    public String getLocaleValue() { return get(currentLang()); }

    public String getLocaleValue(String lang) { return get(lang); }

    public void setLocaleValue(String value) { put(currentLang(), value); }

    public void setLocaleValue(String lang, String value) { put(lang, value); }

    /** The current language's text, else zh_CN's, else the first non-empty one. */
    public String getDefaultItem() {
        String v = get(currentLang());
        if (v == null) {
            v = get("zh_CN");
        }
        if (v == null) {
            for (String s : values()) {
                if (s != null) {
                    return s;
                }
            }
        }
        return v;
    }

    @Override
    public String toString() {
        String v = getDefaultItem();
        return v == null ? "" : v;
    }
}
