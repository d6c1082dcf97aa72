// Stand-in for the platform's trace id generator: random 16-hex-digit ids.
package kd.bos.trace.util;

import java.util.concurrent.ThreadLocalRandom;

public final class TraceIdUtil {
    private TraceIdUtil() {
    }

    public static String createTraceIdString() {
        return String.format("%016x", ThreadLocalRandom.current().nextLong());
    }
}
