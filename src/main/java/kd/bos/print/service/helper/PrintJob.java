/*
 * Serializable description of one print task: form, name, page, print type, primary-key ids, print
 * metadata and an optional data provider. Key ids are held as a list, with deprecated single-id
 * accessors that read and insert at its head. Workflow parameters cannot be set from outside; they
 * are derived lazily from the metadata's WFParam through a JSON round trip and cached.
 */
package kd.bos.print.service.helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.WFParam;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.core.data.IPrintDataProvider;

/**
 * 打印任务信息
 *
 */
public class PrintJob implements Serializable {

    /**
     * A fixed version id keeps previously serialized jobs readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 9174410187466757319L;

    private String formId;

    private String name;

    /** 主键id */
    private List<Object> pkIds;

    /** 页面ID */
    private String pageId;

    /** 打印类型 */
    private String printType;

    /** 元数据 */
    private PrintMetadata metadata;

    /*工作流打印任务参数*/
    private Map<String, Object> workFlowParams;

    /**取数提供者*/
    private IPrintDataProvider dataProvider;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public PrintMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(PrintMetadata metadata) {
        this.metadata = metadata;
    }

    /** 取第一个主键id */
    @Deprecated
    public Object getPkId() {
        // A null or empty list yields null; for ids [7, 8] the result is 7.
        if (pkIds != null && pkIds.size() > 0) {
            return pkIds.get(0);
        }
        return null;
    }

    /** 在首位插入主键id */
    @Deprecated
    public void setPkId(Object pkId) {
        // The list is created on first use, so this works even when setPkIds was never called.
        if (pkIds == null) {
            pkIds = new ArrayList<>();
        }
        // Inserting at index 0 shifts the existing ids, so setPkId(9) on [7, 8] gives [9, 7, 8]
        // and getPkId then returns 9.
        pkIds.add(0, pkId);
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    /**
     * Keeps the caller's list reference, so a later setPkId inserts into that same list.
     */
    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
    }

    public IPrintDataProvider getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(IPrintDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public Map<String, Object> getWorkFlowParams() {
        // On the first call metadata must be set, or a NullPointerException is thrown; later calls
        // return the cached map even if the metadata changes.
        if (workFlowParams == null) {
            WFParam wfParam = metadata.getWfParam();
            // Serializing then parsing turns the WFParam object into a plain map of its serialized
            // properties.
            String wfParamStr = SerializeUtils.toJsonString(wfParam);
            workFlowParams = SerializeUtils.fromJsonString(wfParamStr, Map.class);
        }
        return workFlowParams;
    }

    /**
     * The argument is discarded, so the field stays null until getWorkFlowParams fills it.
     */
    public void setWorkFlowParams(Map<String, Object> workFlowParams) {
        // 工作流参数由元数据生成，此处不做设置
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPrintType() {
        return printType;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }
}
