// Stand-in for a print template control: id, type (selects its reader) and the id of the control containing it.
package kd.bos.print.api.metedata.control;

import java.io.Serializable;

public abstract class Control implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id, type, parentId;

    protected Control(String type) { this.type = type; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
}
