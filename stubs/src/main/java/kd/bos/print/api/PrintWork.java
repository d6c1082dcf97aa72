// Stand-in for the print API's print work: the tasks plus output kind, language, paper economy and printer settings.
package kd.bos.print.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintWork implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum EXP_TYPE {
        EXP_PDF("pdf"), EXP_CLIENT("client"), EXP_SCPT("scpt");
        private final String code;
        EXP_TYPE(String code) { this.code = code; }
        public String getCode() { return code; }
    }

    private String pageId, printLang, expType = EXP_TYPE.EXP_PDF.getCode(), printerId, pageNumType, appNumber, fileCreateType;
    private String printerName, serviceN;
    private boolean verEconomizePaper, horEconomizePaper, economizeByBill, pageSeparation, bizOp;
    private int dpi;
    private Map<String, Object> extParam = new HashMap<>();
    private List<PrintTask> taskList = new ArrayList<>();
    private FileStorageType fileStorageType;

    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    public String getPrintLang() { return printLang; }
    public void setPrintLang(String printLang) { this.printLang = printLang; }
    public String getExpType() { return expType; }
    public void setExpType(String expType) { this.expType = expType; }
    public String getPrinterId() { return printerId; }
    public void setPrinterId(String printerId) { this.printerId = printerId; }
    public String getPageNumType() { return pageNumType; }
    public void setPageNumType(String pageNumType) { this.pageNumType = pageNumType; }
    public String getAppNumber() { return appNumber; }
    public void setAppNumber(String appNumber) { this.appNumber = appNumber; }
    public String getFileCreateType() { return fileCreateType; }
    public void setFileCreateType(String fileCreateType) { this.fileCreateType = fileCreateType; }
    public String getPrinterName() { return printerName; }
    public void setPrinterName(String printerName) { this.printerName = printerName; }
    public String getServiceN() { return serviceN; }
    public void setServiceN(String serviceN) { this.serviceN = serviceN; }
    public boolean isVerEconomizePaper() { return verEconomizePaper; }
    public void setVerEconomizePaper(boolean v) { this.verEconomizePaper = v; }
    public boolean isHorEconomizePaper() { return horEconomizePaper; }
    public void setHorEconomizePaper(boolean v) { this.horEconomizePaper = v; }
    public boolean isEconomizeByBill() { return economizeByBill; }
    public void setEconomizeByBill(boolean v) { this.economizeByBill = v; }
    public boolean isPageSeparation() { return pageSeparation; }
    public void setPageSeparation(boolean v) { this.pageSeparation = v; }
    public boolean isBizOp() { return bizOp; }
    public void setBizOp(boolean bizOp) { this.bizOp = bizOp; }
    public int getDpi() { return dpi; }
    public void setDpi(int dpi) { this.dpi = dpi; }
    public Map<String, Object> getExtParam() { return extParam; }
    public void setExtParam(Map<String, Object> extParam) { this.extParam = extParam == null ? new HashMap<>() : extParam; }
    public List<PrintTask> getTaskList() { return taskList; }
    public void setTaskList(List<PrintTask> taskList) { this.taskList = taskList; }
    public FileStorageType getFileStorageType() { return fileStorageType; }
    public void setFileStorageType(FileStorageType fileStorageType) { this.fileStorageType = fileStorageType; }
}
