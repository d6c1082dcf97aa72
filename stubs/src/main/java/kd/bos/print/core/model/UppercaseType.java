// Stand-in for the print engine's amount-in-words type: Chinese or English uppercase, with the language it converts to.
package kd.bos.print.core.model;

public enum UppercaseType {
    ZH_UPPER("zh_CN"), EN_UPPER("en_US");
    private final String lang;
    UppercaseType(String lang) { this.lang = lang; }
    public String getLang() { return lang; }
}
