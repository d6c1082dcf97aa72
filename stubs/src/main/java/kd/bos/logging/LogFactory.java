// Stand-in for the platform's log factory: loggers writing to stderr ({} placeholders filled; a trailing throwable's stack printed; debug only with -Dbos.log.debug=true).
package kd.bos.logging;

import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class LogFactory {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new StdLog(name);
    }

    private static final class StdLog implements Log {
        private final String name;

        StdLog(String name) {
            this.name = name.substring(name.lastIndexOf('.') + 1);
        }

        public boolean isDebugEnabled() { return Boolean.getBoolean("bos.log.debug"); }

        public boolean isInfoEnabled() { return true; }

        public void debug(String msg, Object... args) {
            if (isDebugEnabled()) {
                write("DEBUG", msg, args);
            }
        }

        public void info(String msg, Object... args) { write("INFO", msg, args); }

        public void warn(String msg, Object... args) { write("WARN", msg, args); }

        public void warn(Throwable t) { write("WARN", String.valueOf(t), t); }

        public void error(String msg, Object... args) { write("ERROR", msg, args); }

        public void error(Throwable t) { write("ERROR", String.valueOf(t), t); }

        private void write(String level, String msg, Object... args) {
            StringBuilder sb = new StringBuilder(String.valueOf(msg));
            Throwable thrown = null;
            int used = 0;
            if (args != null) {
                for (int at = sb.indexOf("{}"); at >= 0 && used < args.length; at = sb.indexOf("{}", at)) {
                    String v = String.valueOf(args[used++]);
                    sb.replace(at, at + 2, v);
                    at += v.length();
                }
                for (; used < args.length; used++) {
                    if (args[used] instanceof Throwable && thrown == null) {
                        thrown = (Throwable) args[used];
                    } else {
                        sb.append(' ').append(args[used]);
                    }
                }
            }
            PrintStream err = System.err;
            synchronized (err) {
                err.println(LocalDateTime.now().format(TIME) + " " + level + " [" + Thread.currentThread().getName() + "] " + name + " - " + sb);
                if (thrown != null) {
                    thrown.printStackTrace(err);
                }
            }
        }
    }
}
