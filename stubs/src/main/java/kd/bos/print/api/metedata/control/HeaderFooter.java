// Stand-in for the page header/footer band of a print template (type "Header" or "Footer"); controls inside name it as parentId.
package kd.bos.print.api.metedata.control;

public class HeaderFooter extends BaseControl {
    private static final long serialVersionUID = 1L;

    public HeaderFooter() { super("Header"); }
}
