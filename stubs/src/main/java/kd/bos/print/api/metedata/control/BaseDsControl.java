// Stand-in for a data-bound print control: data source, its type (Main, Entry, Subentry, Ref, Custom ...), bound field, static text.
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;

public abstract class BaseDsControl extends BaseControl {
    private static final long serialVersionUID = 1L;
    private String dataSource, dsType, bindField;
    private LocaleValue<String> bindText = new LocaleValue<>();

    protected BaseDsControl(String type) { super(type); }

    public String getDataSource() { return dataSource; }
    public void setDataSource(String dataSource) { this.dataSource = dataSource; }
    public String getDsType() { return dsType; }
    public void setDsType(String dsType) { this.dsType = dsType; }
    public String getBindField() { return bindField; }
    public void setBindField(String bindField) { this.bindField = bindField; }
    /** Static text (or an expression when no data source); never null. */
    public LocaleValue<String> getBindText() { return bindText; }
    public void setBindText(LocaleValue<String> bindText) { this.bindText = bindText == null ? new LocaleValue<>() : bindText; }
}
