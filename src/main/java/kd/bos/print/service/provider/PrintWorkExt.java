/*
 * Wraps an existing PrintWork with two extra values, a service name and a printer name, which this
 * subclass stores itself and returns through the overridden getters.
 */
package kd.bos.print.service.provider;

import kd.bos.print.api.PrintWork;

public class PrintWorkExt extends PrintWork {

    private String serviceN;
    private String printerName;

    /**
     * Passes each listed getter's result to the matching setter; serviceN and printerName are not
     * taken from the source and stay null until their setters are called.
     */
    public PrintWorkExt(PrintWork printWork) {
        this.setPageId(printWork.getPageId());
        this.setPrintLang(printWork.getPrintLang());
        this.setExpType(printWork.getExpType());
        this.setPrinterId(printWork.getPrinterId());
        this.setVerEconomizePaper(printWork.isVerEconomizePaper());
        this.setHorEconomizePaper(printWork.isHorEconomizePaper());
        this.setPageNumType(printWork.getPageNumType());
        this.setPageSeparation(printWork.isPageSeparation());
        this.setExtParam(printWork.getExtParam());
        this.setTaskList(printWork.getTaskList());
        this.setFileStorageType(printWork.getFileStorageType());
        this.setBizOp(printWork.isBizOp());
    }

    @Override
    public String getServiceN() {
        return serviceN;
    }

    @Override
    public String getPrinterName() {
        return printerName;
    }

    public void setServiceN(String serviceN) {
        this.serviceN = serviceN;
    }

    public void setPrinterName(String name) {
        this.printerName = name;
    }
}
