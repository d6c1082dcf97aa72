// Stand-in for the print engine's font descriptor: name, code, file suffix and the print resource holding the file.
package kd.bos.print.core.service;

public class PrtFont {
    private String fontName;
    private String fontCode;
    private String fileSuffix;
    private long rcId;

    public PrtFont() { }

    public PrtFont(String fontName, String fontCode, String fileSuffix) {
        this.fontName = fontName;
        this.fontCode = fontCode;
        this.fileSuffix = fileSuffix;
    }

    public String getFontName() { return fontName; }
    public void setFontName(String fontName) { this.fontName = fontName; }
    public String getFontCode() { return fontCode; }
    public void setFontCode(String fontCode) { this.fontCode = fontCode; }
    public String getFileSuffix() { return fileSuffix; }
    public void setFileSuffix(String fileSuffix) { this.fileSuffix = fileSuffix; }
    public long getRcId() { return rcId; }
    public void setRcId(long rcId) { this.rcId = rcId; }

    /** File name of the font in the font directory: code (or name) + suffix. */
    public String getFontFileName() {
        String base = fontCode != null && !fontCode.isEmpty() ? fontCode : fontName;
        return base + (fileSuffix == null ? ".ttf" : fileSuffix);
    }
}
