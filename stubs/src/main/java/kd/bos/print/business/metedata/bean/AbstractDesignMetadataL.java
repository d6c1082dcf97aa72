// Stand-in for a stored language row of a print template: template id, language, translated name and texts JSON (data).
package kd.bos.print.business.metedata.bean;

public abstract class AbstractDesignMetadataL {
    private String pkId, id, localeId, name, data;

    public String getPkId() { return pkId; }
    public void setPkId(String pkId) { this.pkId = pkId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getLocaleId() { return localeId; }
    public void setLocaleId(String localeId) { this.localeId = localeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
