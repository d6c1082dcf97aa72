// Stand-in for the platform's thread binder of request contexts.
package kd.bos.context;

public final class RequestContextThreadBinder {
    private RequestContextThreadBinder() {
    }

    public static void bind(RequestContext ctx) {
        RequestContext.set(ctx);
    }
}
