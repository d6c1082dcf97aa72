// Stand-in for the platform's base of designer metadata elements: an element with its key.
package kd.bos.metadata;

public abstract class AbstractElement {
    private String key;

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }
}
