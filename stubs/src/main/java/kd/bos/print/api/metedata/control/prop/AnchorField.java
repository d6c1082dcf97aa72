// Stand-in for a text's hyperlink target bound to a field of a data source.
package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;

public class AnchorField implements Serializable {
    private static final long serialVersionUID = 1L;
    private String bindField, dataSource, dsType;

    public String getBindField() { return bindField; }
    public void setBindField(String bindField) { this.bindField = bindField; }
    public String getDataSource() { return dataSource; }
    public void setDataSource(String dataSource) { this.dataSource = dataSource; }
    public String getDsType() { return dsType; }
    public void setDsType(String dsType) { this.dsType = dsType; }
}
