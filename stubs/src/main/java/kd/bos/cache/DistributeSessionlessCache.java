// Stand-in for the platform's distributed (redis-like) cache region, in process: plain keys and hash "types" of string fields, with timeouts in seconds.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private static final int DEFAULT_TIMEOUT = 24 * 3600;

    private static final class Entry {
        final Object value;
        volatile long expireAt;

        Entry(Object value, int timeoutSeconds) {
            this.value = value;
            touch(timeoutSeconds);
        }

        void touch(int timeoutSeconds) {
            expireAt = timeoutSeconds <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutSeconds * 1000L;
        }

        boolean expired() {
            return expireAt < System.currentTimeMillis();
        }
    }

    private final String region;
    private final Map<String, Entry> data = new ConcurrentHashMap<>();

    public DistributeSessionlessCache(String region) {
        this.region = region;
    }

    public <T> void put(String key, T value) {
        put(key, value, DEFAULT_TIMEOUT);
    }

    public <T> void put(String key, T value, int timeoutSeconds) {
        data.put(key, new Entry(value, timeoutSeconds));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        Entry e = live(key);
        return e == null || e.value instanceof HashType ? null : (T) e.value;
    }

    public void remove(String key) {
        data.remove(key);
    }

    /** Sets one field of the hash "type". */
    public void put(String type, String key, String value) {
        hash(type, true, 0).put(key, value);
    }

    /** Sets one field of the hash "type" and (re)sets the hash's timeout. */
    public void put(String type, String key, String value, int timeoutSeconds) {
        hash(type, true, timeoutSeconds).put(key, value);
    }

    /** Sets fields of the hash "type" and (re)sets the hash's timeout. */
    public void put(String type, Map<String, String> values, int timeoutSeconds) {
        hash(type, true, timeoutSeconds).putAll(values);
    }

    public String get(String type, String key) {
        HashType h = hash(type, false, 0);
        return h == null ? null : h.get(key);
    }

    public Map<String, String> getAll(String type) {
        HashType h = hash(type, false, 0);
        return h == null ? new HashMap<>() : new HashMap<>(h);
    }

    public void remove(String type, String... keys) {
        HashType h = hash(type, false, 0);
        if (h != null) {
            for (String k : keys) {
                h.remove(k);
            }
        }
    }

    private static final class HashType extends ConcurrentHashMap<String, String> {
        private static final long serialVersionUID = 1L;
    }

    private Entry live(String key) {
        Entry e = data.get(key);
        if (e != null && e.expired()) {
            data.remove(key, e);
            return null;
        }
        return e;
    }

    private HashType hash(String type, boolean create, int timeoutSeconds) {
        synchronized (data) {
            Entry e = live(type);
            if (e == null || !(e.value instanceof HashType)) {
                if (!create) {
                    return null;
                }
                e = new Entry(new HashType(), timeoutSeconds > 0 ? timeoutSeconds : DEFAULT_TIMEOUT);
                data.put(type, e);
            } else if (timeoutSeconds > 0) {
                e.touch(timeoutSeconds);
            }
            return (HashType) e.value;
        }
    }
}
