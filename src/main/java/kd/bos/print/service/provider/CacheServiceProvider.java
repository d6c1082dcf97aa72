/*
 * Holds one lazily created CacheServiceProvider and hands out a string cache backed by the
 * distributed sessionless cache region "CachePrtRegion". Every put, get and remove on the returned
 * DistributeCache goes straight to that region, so all callers share the same entries.
 */
package kd.bos.print.service.provider;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.print.core.service.ICacheService;
import kd.bos.svc.acl.AclAdapter;

public class CacheServiceProvider implements ICacheService {

    /**
     * Created once when the class loads and shared by every DistributeCacheImpl call.
     */
    private static final DistributeSessionlessCache distributeCache = AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion");

    /**
     * Volatile so the check in getProvider outside the lock sees a fully constructed instance.
     */
    private static volatile CacheServiceProvider provider = null;

    private static DistributeCache printDistributeCache = new DistributeCacheImpl();

    private CacheServiceProvider() {

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static CacheServiceProvider getProvider() {
        if (provider == null) {
            synchronized (CacheServiceProvider.class) {
                if (provider == null) {
                    provider = new CacheServiceProvider();
                }
            }
        }
        return provider;
    }

    public DistributeCache getDistributeCache() {
        return printDistributeCache;
    }

    /**
     * Stores nothing itself; get casts whatever the region holds to String.
     */
    private static class DistributeCacheImpl implements DistributeCache {

        public void put(String key, String value, int seconds) {
            distributeCache.put(key, value, seconds);
        }

        public String get(String key) {
            return (String) distributeCache.get(key);
        }

        public void remove(String key) {
            distributeCache.remove(key);
        }
    }
}
