// Stand-in for the print engine's workflow data source (approval line / approval activity) of one bill.
package kd.bos.print.core.data.datasource;

import java.util.Map;

public class WorkflowDataSource extends PrtDataSource {
    private String formId;
    private String businessKey;
    private Map<String, Object> workFlowParams;

    public WorkflowDataSource(String dsName, DsType dsType, String formId, String businessKey, Map<String, Object> workFlowParams) {
        super(dsName, dsType);
        this.formId = formId;
        this.businessKey = businessKey;
        this.workFlowParams = workFlowParams;
    }

    public String getFormId() { return formId; }
    public String getBusinessKey() { return businessKey; }
    public Map<String, Object> getWorkFlowParams() { return workFlowParams; }
}
