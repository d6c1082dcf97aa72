// Stand-in for the print engine's execution context: per-thread settings of one print run (task, output kind, paging, template, services). ExecuteContext.get() creates one per thread; remove() drops it.
package kd.bos.print.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.service.ServiceProxy;

public class ExecuteContext {
    private static final ThreadLocal<ExecuteContext> CURRENT = ThreadLocal.withInitial(ExecuteContext::new);

    private String taskId;
    private String lang = "zh_CN";
    private String expType;
    private String appId;
    private boolean preview;
    private boolean horEconomizePaper;
    private boolean verEconomizePaper;
    private boolean economizeByBill;
    private String pageNumType;
    private boolean pageSeparation;
    private String fileCreateType;
    private Map<String, Object> extParam = new HashMap<>();
    private int dpi = 96;
    private PFileStorageType pFileStorageType = new PFileStorageType("2", 3600);
    private boolean calculateTotalPage;
    private int totalPageCount;
    private String tplKey;
    private String tplVer;
    private final Map<String, Set<String>> hasMergePrintDsMap = new HashMap<>();
    private final ServiceProxy serviceProxy = new ServiceProxy();
    private PrintPluginProxy pluginProxy;

    public static ExecuteContext get() { return CURRENT.get(); }

    /** Drops the thread's context (the next get() starts a fresh one). */
    public static void remove() { CURRENT.remove(); }

    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public String getExpType() { return expType; }
    public void setExpType(String expType) { this.expType = expType; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public boolean isPreview() { return preview; }
    public void setPreview(boolean preview) { this.preview = preview; }
    public boolean isHorEconomizePaper() { return horEconomizePaper; }
    public void setHorEconomizePaper(boolean v) { this.horEconomizePaper = v; }
    public boolean isVerEconomizePaper() { return verEconomizePaper; }
    public void setVerEconomizePaper(boolean v) { this.verEconomizePaper = v; }
    public boolean isEconomizeByBill() { return economizeByBill; }
    public void setEconomizeByBill(boolean v) { this.economizeByBill = v; }
    /** "1": page numbers run over the whole task (total = all pages); otherwise per bill. */
    public String getPageNumType() { return pageNumType; }
    public void setPageNumType(String pageNumType) { this.pageNumType = pageNumType; }
    public boolean isPageSeparation() { return pageSeparation; }
    public void setPageSeparation(boolean pageSeparation) { this.pageSeparation = pageSeparation; }
    /** "1": one file per bill; otherwise one file per task. */
    public String getFileCreateType() { return fileCreateType; }
    public void setFileCreateType(String fileCreateType) { this.fileCreateType = fileCreateType; }
    public Map<String, Object> getExtParam() { return extParam; }
    public void setExtParam(Map<String, Object> extParam) { this.extParam = extParam == null ? new HashMap<>() : extParam; }
    public int getDpi() { return dpi; }
    public void setDpi(int dpi) { this.dpi = dpi; }
    public PFileStorageType getpFileStorageType() { return pFileStorageType; }
    public void setpFileStorageType(PFileStorageType t) { this.pFileStorageType = t; }
    public boolean isCalculateTotalPage() { return calculateTotalPage; }
    public void setCalculateTotalPage(boolean calculateTotalPage) { this.calculateTotalPage = calculateTotalPage; }
    /** Pages counted by the last calculateTotalPage run (0 when none). */
    public int getTotalPageCount() { return totalPageCount; }
    public void setTotalPageCount(int totalPageCount) { this.totalPageCount = totalPageCount; }
    public String getTplKey() { return tplKey; }
    public void setTplKey(String tplKey) { this.tplKey = tplKey; }
    public String getTplVer() { return tplVer; }
    public void setTplVer(String tplVer) { this.tplVer = tplVer; }
    /** Template id -> names of the data sources printed merged (all bills in one). */
    public Map<String, Set<String>> getHasMergePrintDsMap() { return hasMergePrintDsMap; }
    public ServiceProxy getServiceProxy() { return serviceProxy; }
    public PrintPluginProxy getPluginProxy() { return pluginProxy; }
    public void setPluginProxy(PrintPluginProxy pluginProxy) { this.pluginProxy = pluginProxy; }
}
