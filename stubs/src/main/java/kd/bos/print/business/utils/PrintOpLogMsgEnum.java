// Stand-in for the print operation log messages (cloud printer management).
package kd.bos.print.business.utils;

public enum PrintOpLogMsgEnum {
    PRINTER_ADD_SUCCESS("添加打印机", "添加打印机成功"),
    PRINTER_ADD_FAIL("添加打印机", "添加打印机失败"),
    PRINTER_DEL_SUCCESS("删除打印机", "删除打印机成功"),
    PRINTER_DEL_FAIL("删除打印机", "删除打印机失败");

    private final String opName, msg;
    PrintOpLogMsgEnum(String opName, String msg) { this.opName = opName; this.msg = msg; }
    public String getOpName() { return opName; }
    public String getMsg() { return msg; }
}
