// Stand-in for the print engine's cache service: a distributed string cache.
package kd.bos.print.core.service;

public interface ICacheService {
    DistributeCache getDistributeCache();

    interface DistributeCache {
        void put(String key, String value, int seconds);

        String get(String key);

        void remove(String key);
    }
}
