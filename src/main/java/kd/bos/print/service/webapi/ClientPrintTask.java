/*
 * Request body model for an open API call that carries one service code plus a list of print
 * tasks, each task being a free-form key/value map; callers set the code and then append tasks one
 * at a time through addTask.
 */
package kd.bos.print.service.webapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ClientPrintTask implements Serializable {

    @ApiParam(value = "服务编码")
    @NotBlank
    private String serviceNumber;

    @ApiParam(value = "List<Map<String,Object>", message = "打印任务列表")
    private List<Map<String, Object>> taskList = new ArrayList<>(10);

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public List<Map<String, Object>> getTaskList() {
        return taskList;
    }

    /**
     * Appends the map as given, with no check, so duplicate or null tasks are kept in the list.
     */
    public void addTask(Map<String,Object> task){
        taskList.add(task);
    }
}
