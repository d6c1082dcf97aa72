/*
 * Request body model naming the printers to remove from a service: the service code and the
 * printers as a list of plain strings.
 */
package kd.bos.print.service.webapi;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class DelPrinterParam implements Serializable {

    @ApiParam(value = "服务编码")
    @NotNull
    private String serviceNumber;

    @ApiParam(value = "List<String>", message = "打印机信息")
    @NotNull
    private List<String> printers;

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public List<String> getPrinters() {
        return printers;
    }

    public void setPrinters(List<String> printers) {
        this.printers = printers;
    }
}
