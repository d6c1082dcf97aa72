// Stand-in for the print engine's job: one template (ReportModel) with its data provider and the bills to print.
package kd.bos.print.core.execute;

import java.util.List;
import java.util.Map;

import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.model.designer.ReportModel;

public class ExecuteJob {
    private String name;
    private String formId;
    private ReportModel model;
    private IPrintDataProvider dataProvider;
    private List<Object> pkIds;
    private String pageId;
    private String printType;
    private String refDs;
    private Map<String, Object> workFlowParams;
    private String tplKey;
    private String tplVer;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public ReportModel getModel() { return model; }
    public void setModel(ReportModel model) { this.model = model; }
    public IPrintDataProvider getDataProvider() { return dataProvider; }
    public void setDataProvider(IPrintDataProvider dataProvider) { this.dataProvider = dataProvider; }
    public List<Object> getPkIds() { return pkIds; }
    public void setPkIds(List<Object> pkIds) { this.pkIds = pkIds; }
    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    public String getPrintType() { return printType; }
    public void setPrintType(String printType) { this.printType = printType; }
    public String getRefDs() { return refDs; }
    public void setRefDs(String refDs) { this.refDs = refDs; }
    public Map<String, Object> getWorkFlowParams() { return workFlowParams; }
    public void setWorkFlowParams(Map<String, Object> workFlowParams) { this.workFlowParams = workFlowParams; }
    public String getTplKey() { return tplKey; }
    public void setTplKey(String tplKey) { this.tplKey = tplKey; }
    public String getTplVer() { return tplVer; }
    public void setTplVer(String tplVer) { this.tplVer = tplVer; }
}
