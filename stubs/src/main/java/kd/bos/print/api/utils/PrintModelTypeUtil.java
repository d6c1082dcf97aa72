// Stand-in for the print API's model type mapping: a form's platform model type -> the print type of its tasks.
package kd.bos.print.api.utils;

public final class PrintModelTypeUtil {
    private PrintModelTypeUtil() { }

    /** BillFormModel/BaseFormModel (and mobile ones) -> billForm, ReportFormModel -> report, QueryListModel -> querylist, else dynamic. */
    public static String bosModelType2Print(String modelType) {
        if (modelType == null) return "dynamic";
        switch (modelType.toLowerCase()) {
            case "billformmodel": case "baseformmodel": case "mobilebillformmodel": case "bill": case "base": case "billform":
                return "billForm";
            case "reportformmodel": case "report": case "mobilereportformmodel":
                return "report";
            case "querylistmodel": case "querylist":
                return "querylist";
            default:
                return "dynamic";
        }
    }
}
