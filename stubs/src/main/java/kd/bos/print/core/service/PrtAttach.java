// Stand-in for the print engine's task result: task header fields and one AttachDetail per produced file.
package kd.bos.print.core.service;

import java.util.ArrayList;
import java.util.List;

public class PrtAttach {
    private String taskId, formId, orgId, appId, userId, diskType, taskName, extType, serviceN, printer, status;
    private List<AttachDetail> attachDetail = new ArrayList<>();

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
    public List<AttachDetail> getAttachDetail() { return attachDetail; }
    public void setAttachDetail(List<AttachDetail> attachDetail) { this.attachDetail = attachDetail == null ? new ArrayList<>() : attachDetail; }
    public void addAttachDetail(AttachDetail detail) { attachDetail.add(detail); }

    public static class AttachDetail {
        private String attachId, filePath, fileName, source, extParam;
        private int seq;
        private int pageCount;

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
        public int getSeq() { return seq; }
        public void setSeq(int seq) { this.seq = seq; }
        public int getPageCount() { return pageCount; }
        public void setPageCount(int pageCount) { this.pageCount = pageCount; }
    }
}
