// Stand-in for the print engine's service registry of one execution context (set by ExportService, read by engine and src).
package kd.bos.print.core.service;

public class ServiceProxy {
    private IAttachmentService attachmentService;
    private IFontService fontService;
    private ICacheService cacheService;
    private I18nService i18nService;
    private IFormulaService formulaService;
    private IUserService userService;
    private ISensitiveService sensitiveService;
    private IClientService clientService;

    public IAttachmentService getAttachmentService() { return attachmentService; }
    public void setAttachmentService(IAttachmentService s) { attachmentService = s; }
    public IFontService getFontService() { return fontService; }
    public void setFontService(IFontService s) { fontService = s; }
    public ICacheService getCacheService() { return cacheService; }
    public void setCacheService(ICacheService s) { cacheService = s; }
    public I18nService getI18nService() { return i18nService; }
    public void setI18nService(I18nService s) { i18nService = s; }
    public IFormulaService getFormulaService() { return formulaService; }
    public void setFormulaService(IFormulaService s) { formulaService = s; }
    public IUserService getUserService() { return userService; }
    public void setUserService(IUserService s) { userService = s; }
    public ISensitiveService getSensitiveService() { return sensitiveService; }
    public void setSensitiveService(ISensitiveService s) { sensitiveService = s; }
    public IClientService getClientService() { return clientService; }
    public void setClientService(IClientService s) { clientService = s; }
}
