// Stand-in for the platform's local cache settings: entry timeout (seconds) and maximum number of entries.
package kd.bos.cache;

public class CacheConfigInfo {
    private int timeout;
    private int maxMemSize;

    public int getTimeout() { return timeout; }

    public void setTimeout(int timeout) { this.timeout = timeout; }

    public int getMaxMemSize() { return maxMemSize; }

    public void setMaxMemSize(int maxMemSize) { this.maxMemSize = maxMemSize; }
}
