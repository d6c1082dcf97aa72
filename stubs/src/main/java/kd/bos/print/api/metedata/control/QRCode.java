// Stand-in for a print QR code control: error correction level and content (field, text or formula).
package kd.bos.print.api.metedata.control;

public class QRCode extends BaseDsControl {
    private static final long serialVersionUID = 1L;
    private String errorCollect, formulaData;

    public QRCode() { super("QRCode"); }

    public String getErrorCollect() { return errorCollect; }
    public void setErrorCollect(String v) { this.errorCollect = v; }
    public String getFormulaData() { return formulaData; }
    public void setFormulaData(String v) { this.formulaData = v; }
}
