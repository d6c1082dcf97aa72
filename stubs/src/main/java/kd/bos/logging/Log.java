// Stand-in for the platform's logger interface: leveled messages with {} placeholders and throwables.
package kd.bos.logging;

public interface Log {
    boolean isDebugEnabled();

    boolean isInfoEnabled();

    void debug(String msg, Object... args);

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void warn(Throwable t);

    void error(String msg, Object... args);

    void error(Throwable t);
}
