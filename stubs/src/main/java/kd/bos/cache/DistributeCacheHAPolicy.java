// Stand-in for the platform's distributed-cache availability policy; the in-process cache keeps it only for reference.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    private final boolean prefixByTenant;
    private final boolean highAvailable;

    public DistributeCacheHAPolicy(boolean prefixByTenant, boolean highAvailable) {
        this.prefixByTenant = prefixByTenant;
        this.highAvailable = highAvailable;
    }

    public boolean isPrefixByTenant() { return prefixByTenant; }

    public boolean isHighAvailable() { return highAvailable; }
}
