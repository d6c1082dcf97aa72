// Stand-in for the print API's task: one template (id or parsed metadata) printed for a form's records.
package kd.bos.print.api;

import java.io.Serializable;
import java.util.List;

import kd.bos.print.api.metedata.PrintMetadata;

public class PrintTask implements Serializable {
    private static final long serialVersionUID = 1L;
    private String tplId, formId, pageId, printType;
    private List<Object> pkIds;
    private PrintMetadata metadata;

    public String getTplId() { return tplId; }
    public void setTplId(String tplId) { this.tplId = tplId; }
    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    public String getPrintType() { return printType; }
    public void setPrintType(String printType) { this.printType = printType; }
    public List<Object> getPkIds() { return pkIds; }
    public void setPkIds(List<Object> pkIds) { this.pkIds = pkIds; }
    public PrintMetadata getMetadata() { return metadata; }
    public void setMetadata(PrintMetadata metadata) { this.metadata = metadata; }
}
