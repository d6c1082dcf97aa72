/*
 * Mutable holder that groups the print jobs with the export type, printer name, serviceN value and
 * copy count for one print execution; it only stores and returns values and checks nothing.
 */
package kd.bos.print.service.helper;

import java.util.List;

public class ExecuteParam {
    /** 打印任务 */
    private List<PrintJob> jobs;
    /** 打印格式 */
    private String expType;
    /** 打印机名称 */
    private String printerName;
    /** 打印协议 */
    private String serviceN;
    /** 打印份数 */
    private int copyNum;

    /**
     * Returns the stored list itself, so changes made through it affect this object.
     */
    public List<PrintJob> getJobs() {
        return jobs;
    }

    public void setJobs(List<PrintJob> jobs) {
        this.jobs = jobs;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getServiceN() {
        return serviceN;
    }

    public void setServiceN(String serviceN) {
        this.serviceN = serviceN;
    }

    /**
     * Stays 0 unless set; no check ensures the count is positive.
     */
    public int getCopyNum() {
        return copyNum;
    }

    public void setCopyNum(int copyNum) {
        this.copyNum = copyNum;
    }

}
