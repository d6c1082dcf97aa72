// Stand-in for the print operation log: writes the operation (who, form, source, message) through kd.bos.logging.
package kd.bos.print.business.utils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class PrintOpLogUtils {
    private static final Log log = LogFactory.getLog(PrintOpLogUtils.class);
    private PrintOpLogUtils() { }

    public static void addLog(String appId, String formId, String source, String detail, PrintOpLogMsgEnum msg) {
        log.info(String.format("print op [%s] app=%s form=%s source=%s: %s%s", msg.getOpName(), appId, formId, source, msg.getMsg(),
                detail == null || detail.isEmpty() ? "" : " (" + detail + ")"));
    }
}
