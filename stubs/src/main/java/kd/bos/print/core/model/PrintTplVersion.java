// Stand-in for the print engine's template version enum: versions "1.0".."6.0", ordered as strings.
package kd.bos.print.core.model;

public enum PrintTplVersion {
    V_1("1.0"), V_2("2.0"), V_3("3.0"), V_4("4.0"), V_5("5.0"), V_6("6.0");
    private final String tplVer;
    PrintTplVersion(String tplVer) { this.tplVer = tplVer; }
    public String getTplVer() { return tplVer; }
}
