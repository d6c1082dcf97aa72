// Stand-in for the platform's ThreadLocal factory.
package kd.bos.util;

public final class ThreadLocals {
    private ThreadLocals() {
    }

    public static <T> ThreadLocal<T> create() {
        return new ThreadLocal<>();
    }
}
