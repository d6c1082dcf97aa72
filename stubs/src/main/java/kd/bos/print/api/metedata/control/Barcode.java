// Stand-in for a print barcode control: encoding, rotation, label and content (field, text or formula).
package kd.bos.print.api.metedata.control;

public class Barcode extends BaseDsControl {
    private static final long serialVersionUID = 1L;
    private String encodeMode, formulaData;
    private int rotate;
    private boolean showLabel;

    public Barcode() { super("Barcode"); }

    public String getEncodeMode() { return encodeMode; }
    public void setEncodeMode(String v) { this.encodeMode = v; }
    public String getFormulaData() { return formulaData; }
    public void setFormulaData(String v) { this.formulaData = v; }
    public int getRotate() { return rotate; }
    public void setRotate(int v) { this.rotate = v; }
    public boolean isShowLabel() { return showLabel; }
    public void setShowLabel(boolean v) { this.showLabel = v; }
}
