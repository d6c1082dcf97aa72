// Stand-in for the platform's print task result bean: the task's header fields and its attachments (row of t_svc_printresult).
package kd.bos.svc.util.print;

import java.util.ArrayList;
import java.util.List;

public class PrtTaskResult {
    private String taskId, formId, orgId, appId, userId, diskType, taskName, extType, serviceN, printer, status;
    private boolean temp;
    private List<Attach> attach = new ArrayList<>();

    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getOrgId() { return orgId; }
    public void setOrgId(String orgId) { this.orgId = orgId; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getDiskType() { return diskType; }
    public void setDiskType(String diskType) { this.diskType = diskType; }
    public String getTaskName() { return taskName; }
    public void setTaskName(String taskName) { this.taskName = taskName; }
    public String getExtType() { return extType; }
    public void setExtType(String extType) { this.extType = extType; }
    public String getServiceN() { return serviceN; }
    public void setServiceN(String serviceN) { this.serviceN = serviceN; }
    public String getPrinter() { return printer; }
    public void setPrinter(String printer) { this.printer = printer; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public boolean isTemp() { return temp; }
    public void setTemp(boolean temp) { this.temp = temp; }
    public List<Attach> getAttach() { return attach; }
    public void setAttach(List<Attach> attach) { this.attach = attach == null ? new ArrayList<>() : attach; }
    public void addAttach(Attach a) { attach.add(a); }

    public static class Attach {
        private String attachId, filePath, fileName, source, extParam;

        public String getAttachId() { return attachId; }
        public void setAttachId(String attachId) { this.attachId = attachId; }
        public String getFilePath() { return filePath; }
        public void setFilePath(String filePath) { this.filePath = filePath; }
        public String getFileName() { return fileName; }
        public void setFileName(String fileName) { this.fileName = fileName; }
        public String getSource() { return source; }
        public void setSource(String source) { this.source = source; }
        public String getExtParam() { return extParam; }
        public void setExtParam(String extParam) { this.extParam = extParam; }
    }
}
