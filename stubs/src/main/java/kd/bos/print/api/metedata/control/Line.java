// Stand-in for a print line control: its direction ("horizontal"/"vertical"/...) within its box.
package kd.bos.print.api.metedata.control;

public class Line extends BaseControl {
    private static final long serialVersionUID = 1L;
    private String direction;

    public Line() { super("Line"); }

    public String getDirection() { return direction; }
    public void setDirection(String v) { this.direction = v; }
}
