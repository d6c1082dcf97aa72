/*
 * Request body model describing a set of printers for one service: a required non-blank service
 * code, a required name of 1 to 50 characters, and a non-null list of per-printer maps, plus three
 * tenant-related strings. Plain getters and setters expose every field, and the constraint
 * annotations only take effect when a caller validates the object, for example through @Valid on a
 * controller parameter.
 */
package kd.bos.print.service.webapi;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

import org.hibernate.validator.constraints.Length;

@ApiModel
public class ClientPrinterParam implements Serializable {

    @ApiParam(value = "服务编码")
    @NotBlank
    private String serviceNumber;

    @ApiParam(value = "服务名称")
    @NotBlank
    @Length(min = 1, max = 50)
    private String serviceName;

    @ApiParam(value = "List<Map<String,Object>", message = "打印机信息")
    @NotNull
    private List<Map<String,Object>> printers;

    private String tenantId;

    private String instanceN;

    private String tenantCode;

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public List<Map<String, Object>> getPrinters() {
        return printers;
    }

    public void setPrinters(List<Map<String, Object>> printers) {
        this.printers = printers;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getInstanceN() {
        return instanceN;
    }

    public void setInstanceN(String instanceN) {
        this.instanceN = instanceN;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }
}
