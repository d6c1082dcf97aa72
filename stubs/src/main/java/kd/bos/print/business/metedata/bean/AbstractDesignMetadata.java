// Stand-in for a stored print template row (design metadata): id, number, name, template JSON (data) and version.
package kd.bos.print.business.metedata.bean;

public abstract class AbstractDesignMetadata {
    private String id, number, name, data, version;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
}
