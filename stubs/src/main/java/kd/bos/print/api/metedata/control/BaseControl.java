// Stand-in for a positioned print control: key, x/y/width/height (designer units, number or LocaleValue), page and hiding options.
package kd.bos.print.api.metedata.control;

public abstract class BaseControl extends Control {
    private static final long serialVersionUID = 1L;
    private String key, printAtPage;
    private Object x, y, width, height;
    private boolean hidden, hideMove;

    protected BaseControl(String type) { super(type); }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public Object getX() { return x; }
    public void setX(Object x) { this.x = x; }
    public Object getY() { return y; }
    public void setY(Object y) { this.y = y; }
    public Object getWidth() { return width; }
    public void setWidth(Object width) { this.width = width; }
    public Object getHeight() { return height; }
    public void setHeight(Object height) { this.height = height; }
    public String getPrintAtPage() { return printAtPage; }
    public void setPrintAtPage(String printAtPage) { this.printAtPage = printAtPage; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public boolean isHideMove() { return hideMove; }
    public void setHideMove(boolean hideMove) { this.hideMove = hideMove; }
}
