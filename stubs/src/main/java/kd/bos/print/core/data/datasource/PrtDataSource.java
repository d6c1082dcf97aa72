// Stand-in for the print engine's data source: name, kind, the bound field keys to query, child sources (entries, attachment panels).
package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.List;

public class PrtDataSource {
    private String dsName;
    private DsType dsType;
    private List<String> queryField = new ArrayList<>();
    private List<PrtDataSource> childrenDs = new ArrayList<>();
    private boolean mergePrint;

    public PrtDataSource(String dsName, DsType dsType) {
        this.dsName = dsName;
        this.dsType = dsType;
    }

    public String getDsName() { return dsName; }
    public void setDsName(String dsName) { this.dsName = dsName; }
    public DsType getDsType() { return dsType; }
    public void setDsType(DsType dsType) { this.dsType = dsType; }
    public List<String> getQueryField() { return queryField; }
    public void setQueryField(List<String> queryField) { this.queryField = queryField; }
    public List<PrtDataSource> getChildrenDs() { return childrenDs; }
    public void setChildrenDs(List<PrtDataSource> childrenDs) { this.childrenDs = childrenDs; }
    public boolean isMergePrint() { return mergePrint; }
    public void setMergePrint(boolean mergePrint) { this.mergePrint = mergePrint; }

    /** Adds a field key once. */
    public void addQueryField(String key) {
        if (key != null && !key.isEmpty() && !queryField.contains(key)) queryField.add(key);
    }

    /** The child source of the name, created with the kind when absent. */
    public PrtDataSource getOrAddChild(String name, DsType type) {
        for (PrtDataSource c : childrenDs) if (c.getDsName().equals(name)) return c;
        PrtDataSource c = new PrtDataSource(name, type);
        childrenDs.add(c);
        return c;
    }

    @Override
    public String toString() { return dsType + ":" + dsName + queryField + (childrenDs.isEmpty() ? "" : childrenDs.toString()); }
}
