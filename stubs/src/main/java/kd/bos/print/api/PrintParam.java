// Stand-in for the print API's work with a copy count (client printing).
package kd.bos.print.api;

public class PrintParam extends PrintWork {
    private static final long serialVersionUID = 1L;
    private int copyNum = 1;
    public int getCopyNum() { return copyNum; }
    public void setCopyNum(int copyNum) { this.copyNum = copyNum; }
}
