// Stand-in for the print API's model type mapping: a form's platform model type -> the print type of its tasks.
package kd.bos.print.api.utils;

public final class PrintModelTypeUtil {
    private PrintModelTypeUtil() { }

    /** BillFormModel/BaseFormModel (and mobile ones) -> billForm, ReportFormModel -> report, QueryListModel -> querylist, DynamicFormModel -> dynamic; null for a type print does not know. */
    public static String bosModelType2Print(String modelType) {
        if (modelType == null) return null;
        switch (modelType.toLowerCase()) {
            case "billformmodel": case "baseformmodel": case "mobilebillformmodel": case "bill": case "base": case "billform":
                return "billForm";
            case "reportformmodel": case "report": case "mobilereportformmodel":
                return "report";
            case "querylistmodel": case "querylist":
                return "querylist";
            case "dynamicformmodel": case "dynamic":
                return "dynamic";
            default:
                return null;
        }
    }
}
