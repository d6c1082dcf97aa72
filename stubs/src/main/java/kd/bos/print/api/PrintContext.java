// Stand-in for the print API's thread context: the print language (set explicitly, else the request context's language).
package kd.bos.print.api;

import kd.bos.context.RequestContext;

public class PrintContext {
    private static final ThreadLocal<PrintContext> CURRENT = ThreadLocal.withInitial(PrintContext::new);
    private String lang;

    public static PrintContext get() { return CURRENT.get(); }
    public static void remove() { CURRENT.remove(); }

    public String getLang() {
        if (lang != null) return lang;
        RequestContext rc = RequestContext.get();
        Object l = rc == null ? null : rc.getLang();
        return l == null ? "zh_CN" : l.toString();
    }
    public void setLang(String lang) { this.lang = lang; }
}
