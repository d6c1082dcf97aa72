// Stand-in for the print engine's base of every model element (objects, rows, columns, cells): id, visibility, style, binding values.
package kd.bos.print.core.model.designer.common;

import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;

public abstract class AbstractElement {
    private String id, datasource, bindField;
    private boolean hide;
    private StyleAttributes styleAttribute;
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public boolean isHide() { return hide; }
    public void setHide(boolean hide) { this.hide = hide; }
    public StyleAttributes getStyleAttribute() { return styleAttribute; }
    public void setStyleAttribute(StyleAttributes sa) { this.styleAttribute = sa; }
    public String getDatasource() { return datasource; }
    public void setDatasource(String datasource) { this.datasource = datasource; }
    public String getBindField() { return bindField; }
    public void setBindField(String bindField) { this.bindField = bindField; }
}
