// Stand-in for the print engine's custom data source: rows supplied by a print plugin for the printed bill.
package kd.bos.print.core.data.datasource;

public class CustomDataSource extends PrtDataSource {
    private String formId;
    private Object pkId;

    public CustomDataSource(String dsName, String formId, Object pkId) {
        super(dsName, DsType.CUSTOM);
        this.formId = formId;
        this.pkId = pkId;
    }

    public String getFormId() { return formId; }
    public Object getPkId() { return pkId; }
}
