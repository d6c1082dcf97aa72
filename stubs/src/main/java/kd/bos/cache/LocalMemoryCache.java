// Stand-in for the platform's local memory cache: an LRU map with the configured size limit and entry timeout.
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalMemoryCache {
    private final long timeoutMillis;
    private final Map<String, Object[]> entries;

    public LocalMemoryCache(CacheConfigInfo config) {
        int max = config == null || config.getMaxMemSize() <= 0 ? Integer.MAX_VALUE : config.getMaxMemSize();
        this.timeoutMillis = config == null || config.getTimeout() <= 0 ? Long.MAX_VALUE : config.getTimeout() * 1000L;
        this.entries = new LinkedHashMap<>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                return size() > max;
            }
        };
    }

    public synchronized Object get(String key) {
        Object[] e = entries.get(key);
        if (e == null) {
            return null;
        }
        if ((Long) e[1] < System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return e[0];
    }

    public synchronized void put(String key, Object value) {
        long now = System.currentTimeMillis();
        long expiry = timeoutMillis == Long.MAX_VALUE ? Long.MAX_VALUE : now + timeoutMillis;
        entries.put(key, new Object[] {value, expiry});
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }
}
