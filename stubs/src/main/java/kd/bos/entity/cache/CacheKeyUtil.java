// Stand-in for the platform's cache key helper: the current account id as cache region key.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public final class CacheKeyUtil {
    private CacheKeyUtil() { }

    public static String getAcctId() {
        return String.valueOf(RequestContext.get().getAccountId());
    }
}
