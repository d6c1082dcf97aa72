/*
 * Runs print jobs and turns their output into a PDF, a preview address or a formula result.
 * doPrint is the core: it reads system print parameters, loads each task's template metadata,
 * picks a data provider per template, builds PrintJob objects, sets up the thread's
 * ExecuteContext, may resolve a cloud printer and run a page-counting pass, then hands the jobs to
 * ExportService. exportPdf and doPreview call doPrint and read the attachment record stored under
 * the returned task id. isSimpleMetaDs chooses the provider by checking template-bound fields
 * against entity field keys that getAllFieldKey gathers recursively, and it may write a version
 * upgrade back to the database. doPrint switches the RequestContext language for the run and
 * restores it afterwards.
 */
package kd.bos.print.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.FormService;
import kd.bos.mservice.print.BosPrintService;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.FileStorageType;
import kd.bos.print.api.PrintParam;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.facade.IPrintServiceFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.util.StreamUtil;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.model.PrintTplVersion;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.dataprovider.BaseDataProvider;
import kd.bos.print.service.dataprovider.PrintDataProvider;
import kd.bos.print.service.dataprovider.QueryDataProvider;
import kd.bos.print.service.dataprovider.ReportDataProvider;
import kd.bos.print.service.formula.AbstractPrintFormulaParser;
import kd.bos.print.service.formula.FormulaParseValue;
import kd.bos.print.service.formula.PrintFormulaExecute;
import kd.bos.print.service.formula.PrintFormulaValidate;
import kd.bos.print.service.helper.ExecuteParam;
import kd.bos.print.service.helper.ExportService;
import kd.bos.print.service.helper.PrintJob;
import kd.bos.print.service.util.PrintClientUtil;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.url.UrlService;

import org.apache.commons.lang3.StringUtils;

/**
 * 基础打印服务实现类.
 */
public class BosPrintServiceImpl implements BosPrintService<PrintWork> {

    /**
     * Shared logger; exportPdf, calculateTotalPage and isSimpleMetaDs log failures here and return
     * a fallback instead of throwing.
     */
    private Log log = LogFactory.getLog(BosPrintServiceImpl.class);

    /**
     * 执行打印方法（返回pdf二进制数据）.
     *
     * @param taskList 打印任务集合
     * @param lang     语言
     *
     * @return pdf文件内容
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    public byte[] exportPdf(List<Object> taskList, String lang) {
        // Casts each raw element to PrintTask, so an element of another type fails here with
        // ClassCastException.
        List<PrintTask> tasks = taskList.stream().map(p -> p == null ? null : (PrintTask) p).collect(Collectors.toList());

        PrintWork printWork = new PrintWork();
        printWork.setExpType("pdf");
        // The whole work takes the first task's page id, so taskList must hold at least one task.
        printWork.setPageId(tasks.get(0).getPageId());
        printWork.setTaskList(tasks);

        // With a null task id, the id used comes from the ExecuteContext state that doPrint
        // returns.
        String taskId = this.doPrint(null, printWork);
        PrtAttach prtAttach = ExecuteService.getAttachService().getPrtAttach(taskId);
        List<PrtAttach.AttachDetail> attachDetails = prtAttach.getAttachDetail();

        PrtAttach.AttachDetail attachDetail = null;
        // Takes the first attachment detail whose source equals "B", ignoring case; later matches
        // are skipped.
        for (PrtAttach.AttachDetail prtDetail : attachDetails) {
            if ("B".equalsIgnoreCase(prtDetail.getSource())) {
                attachDetail = prtDetail;
                break;
            }
        }

        if (attachDetail == null) {
            // No matching detail gives null, the same result as a read failure below, so a caller
            // cannot tell the two apart.
            return null;
        }

        String firstFilePath = attachDetail.getFilePath();
        // Copies the stored file into memory in 1024-byte chunks and returns the whole file as one
        // array.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(firstFilePath);) {
                StreamUtil.copy(inputStream, outputStream, 1024);
                StreamUtil.closeStream(inputStream);
                return outputStream.toByteArray();
            }
        } catch (Exception e) {
            // Any failure while opening or copying the file is logged, and the method falls
            // through to return null.
            log.error(e);
        }
        return null;
    }

    /**
     * 执行打印方法.
     * 
     * @param taskId
     *            任务ID
     * @param work
     *            制作任务
     * @return 所有打印任务完成后的任务id
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String doPrint(String taskId, PrintWork work) {
        // 获取系统的打印配置信息
        CustomParam customParam = new CustomParam();
        // All three keys are requested in one cached parameter lookup.
        String searchKey1 = "printdpi";
        String searchKey2 = "printtype";
        String searchKey3 = "printformid";
        customParam.getSearchKeySet().add(searchKey1);
        customParam.getSearchKeySet().add(searchKey2);
        customParam.getSearchKeySet().add(searchKey3);
        Map<String, String> parameter = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
        // Runs before the try block, so a non-numeric printdpi value throws NumberFormatException
        // before the language is switched and without the facade exception handling.
        if (parameter.containsKey(searchKey1)) {
            work.setDpi(Integer.parseInt(parameter.get(searchKey1)));
        }
        // printtype replaces the export type only when the first task's formId, converted with
        // String.valueOf so that null becomes "null", equals printformid. Example: printformid
        // "x", first formId "x", printtype "pdf" gives expType "pdf".
        if (work.getTaskList().size() > 0 && 
                String.valueOf(work.getTaskList().get(0).getFormId()).equals(parameter.get(searchKey3)) &&
                parameter.containsKey(searchKey2)) {
            work.setExpType(parameter.get(searchKey2));
        }

        // isBizOp为true时, 发生PrintException将抛出KDBizException, 返回业务提示信息
        // 否则发生的错误直接抛出
        boolean isBizOp = work.isBizOp();

        // Keeps the caller's language so the finally block can restore it whether printing
        // succeeds or fails.
        Lang oriLang = RequestContext.get().getLang();
        String printLang = work.getPrintLang();
        // An empty print language falls back to zh_CN; this value is used for metadata loading,
        // template names and ExportService.
        if (StringUtils.isEmpty(printLang)) {
            printLang = Lang.zh_CN.toString();
        }
        try {
            RequestContext.get().setLang(Lang.from(printLang));

            long t1 = System.currentTimeMillis();
            List<PrintTask> tasks = work.getTaskList();
            List<PrintJob> jobs = new ArrayList<>();
            String formId = null;

            // 补全控件的modelType
            BosPrintServiceHelper.fillModelType(work);

            for (PrintTask task : tasks) {
                PrintMetadata metadata = task.getMetadata();
                // Loads missing metadata by template id and stores it on the task so later steps
                // reuse the same object.
                if (metadata == null) {
                    metadata = MetadataUtil.getMetadata(task.getTplId(), printLang);
                    task.setMetadata(metadata);
                }
                if (metadata == null) {
                    throw new KDBizException("metadata is null!");
                }

                // A new map is built for each task and passed to every registered facade's
                // beforeDoPrint; isPreview comes from the thread context, which doPreview sets
                // before calling.
                Map params = new HashMap(5);
                params.put("isNewPrint", true);
                params.put("printType", work.getExpType());
                params.put("metadata", metadata);
                params.put("isPreview", ExecuteContext.get().isPreview());
                params.put("printWork", work); //engine扩展
                PrtFacadeFactory.getAllPrtServiceFacades().forEach(prtService -> prtService.beforeDoPrint(params));

                BaseDataProvider dataProvider = null;
                // Overwritten on each pass, so after the loop formId holds the last task's
                // template form id, and getAppId uses that.
                formId = metadata.getFormId();
                // A non-empty form id whose entity is not a BillEntityType gets
                // ReportDataProvider. Otherwise isSimpleMetaDs picks PrintDataProvider when it
                // returns true and QueryDataProvider when it returns false, and that call may
                // update the stored template.
                if (StringUtils.isNotEmpty(formId) && !(EntityMetadataCache.getDataEntityType(formId) instanceof BillEntityType)) {
                    dataProvider = new ReportDataProvider();
                }
                else {
                    dataProvider = isSimpleMetaDs(metadata) ? (BaseDataProvider) new PrintDataProvider() : new QueryDataProvider();
                }

                // Uses the template name in the print language and falls back to the default value
                // when it is blank.
                String tplName = metadata.getName().get(printLang);
                if (StringUtils.isBlank(tplName)) {
                    tplName = metadata.getName().getDefaultValue();
                }

                String printType = task.getPrintType();
                // billForm and querylist jobs carry the task's pkIds. report, dynamic and
                // template-table jobs carry none. Any other combination aborts the whole work, and
                // jobs already built are discarded.
                if (("billForm".equals(printType)) || "querylist".equals(printType)) {
                    List<Object> pkIds = task.getPkIds();

                    PrintJob job = new PrintJob();
                    job.setFormId(task.getFormId());
                    job.setMetadata(metadata);
                    job.setPkIds(pkIds);
                    job.setName(tplName);

                    job.setDataProvider(dataProvider);
                    job.setPageId(task.getPageId());
                    job.setPrintType(printType);
                    jobs.add(job);
                }
                else if (("report".equals(printType)) || "dynamic".equals(printType)
                        || "PrintTplMetadata".equals(metadata.getType())) {
                    PrintJob job = new PrintJob();
                    job.setFormId(task.getFormId());
                    job.setMetadata(metadata);
                    job.setName(tplName);
                    job.setDataProvider(dataProvider);
                    job.setPageId(task.getPageId());
                    job.setPrintType(printType);
                    jobs.add(job);
                }
                else {

                    throw new KDBizException("Print is cancle,please check the printType value.");
                }
            }

            // Resolved once for the whole work from the last task's form id.
            String appId = this.getAppId(work, formId);
            ExecuteContext.get().setAppId(appId);
            // 缩排
            ExecuteContext.get().setHorEconomizePaper(work.isHorEconomizePaper());
            // 缩行
            ExecuteContext.get().setVerEconomizePaper(work.isVerEconomizePaper());
            // 按单据缩排
            ExecuteContext.get().setEconomizeByBill(work.isEconomizeByBill());

            // These ExecuteContext settings are made before calculateTotalPage and doExecute run
            // on the same thread.
            ExecuteContext.get().setPageNumType(work.getPageNumType());
            ExecuteContext.get().setPageSeparation(work.isPageSeparation());

            // 插件传入附件创建方式
            ExecuteContext.get().setFileCreateType(work.getFileCreateType());

            ExecuteContext.get().setExtParam(work.getExtParam());

            ExecuteContext.get().setExpType(work.getExpType());

            // 设置分辨率，
            if (work.getDpi() != 0) {
                ExecuteContext.get().setDpi(work.getDpi());
            }

            // 设置文件存储的类型
            FileStorageType fileStorageType = work.getFileStorageType();
            // An explicit storage type wins. Otherwise a tenant property PrintUseFileStorage equal
            // to exactly "true" selects ATTACHMENT_FILE, and any other value, including a missing
            // one, selects TEMP_FILE.
            if (fileStorageType == null) {
                String storageType = SystemPropertyUtils.getProptyByTenant(
                        "PrintUseFileStorage", RequestContext.get().getTenantId());
                if ("true".equals(storageType)) {
                    fileStorageType = FileStorageType.ATTACHMENT_FILE;
                }
                else {
                    fileStorageType = FileStorageType.TEMP_FILE;
                }
            }
            // Converted into the core PFileStorageType, which carries both the code and the
            // timeout.
            ExecuteContext.get().setpFileStorageType(new PFileStorageType(fileStorageType.getCode(), fileStorageType.getTimeout()));

            ExportService expSrv = new ExportService(taskId, printLang);
            ExecuteParam exeParam = new ExecuteParam();
            exeParam.setJobs(jobs);
            exeParam.setExpType(work.getExpType());
            exeParam.setPrinterName(work.getPrinterName());
            exeParam.setServiceN(work.getServiceN());
            // Only PrintParam works have a copy count; other works leave the ExecuteParam default.
            if (work instanceof PrintParam) {
                exeParam.setCopyNum(((PrintParam) work).getCopyNum());
            }

            // Client printing checks the cloud-print license first. The printer name and service
            // are looked up from printerId only when either one is blank.
            if (PrintWork.EXP_TYPE.EXP_CLIENT.getCode().equals(exeParam.getExpType())) {

                LicenseCheckResult licenseCheckResult = PrintClientUtil.checkCloudPrintLicense();
                if (!licenseCheckResult.getHasLicense()) {
                    throw new KDBizException(licenseCheckResult.getMsg());
                }

                if (StringUtils.isBlank(exeParam.getPrinterName()) || StringUtils.isBlank(exeParam.getServiceN())) {
                    if (work.getPrinterId() == null) {
                        throw new KDBizException(ResManager
                                .loadKDString("获取打印服务失败，请检查printerId。", "BosPrintServiceHelper_1", "bos-print-service", new Object[0]));
                    }

                    // printerId must be numeric; otherwise Long.parseLong throws
                    // NumberFormatException, which goes through the catch below like any other
                    // failure.
                    PrintClientUtil.CloudPrinter cloudPrinter = PrintClientUtil.getCloudPrinter(Long.parseLong(work.getPrinterId()));
                    if (cloudPrinter == null) {
                        throw new KDBizException(ResManager
                                .loadKDString("获取打印服务失败，请检查printerId。", "BosPrintServiceHelper_1", "bos-print-service", new Object[0]));
                    }

                    exeParam.setPrinterName(cloudPrinter.getPrinterName());
                    exeParam.setServiceN(cloudPrinter.getServiceN());
                }
            }

            // The optional counting pass runs before the real export and uses its own task id; its
            // failures are logged and never stop the real print.
            this.calculateTotalPage(work, printLang, exeParam);

            expSrv.doExecute(exeParam);

            long t2 = System.currentTimeMillis();
            log.debug("打印完成，traceId:{},taskId:{},耗时：{}", RequestContext.get().getTraceId(), ExecuteContext.get().getTaskId(), t2 - t1);
            // Returns the task id held in ExecuteContext rather than the taskId argument;
            // calculateTotalPage restores that id after its own run.
            return ExecuteContext.get().getTaskId();
        }
        catch (Exception e) {
            // Facades are asked in order, and the first that returns a non-null exception decides
            // the outcome. A business operation with a PrintException gets a KDBizException
            // carrying that message; in every other case the original exception e is rethrown, not
            // the returned one.
            for (IPrintServiceFacade serviceFacade : PrtFacadeFactory.getAllPrtServiceFacades()) {
                Exception exception = serviceFacade.exceptionProcess(e);
                if (exception != null) {
                    if (isBizOp && exception instanceof PrintException) {
                        throw new KDBizException(exception.getMessage());
                    }
                    else {
                        throw e;
                    }
                }
            }

            // No facade claimed the exception: the same business-operation wrapping applies to the
            // original exception.
            if (isBizOp && e instanceof PrintException) {
                throw new KDBizException(e.getMessage());
            }

            // Rethrowing the caught Exception compiles without a throws clause because of Java's
            // precise rethrow: the try block throws only unchecked exceptions.
            throw e;
        }
        finally {
            // Restores the caller's language on every exit path, including the exceptions thrown
            // above.
            RequestContext.get().setLang(oriLang);
        }
    }

    private void calculateTotalPage(PrintWork work, String printLang, ExecuteParam exeParam) {
        try {
            // 是否需要计算总页数
            Map<String, Object> extParam = work.getExtParam();
            // extParam must be non-null, or the resulting NullPointerException is caught and
            // logged. Comparing through String.valueOf means both Boolean true and the string
            // "true" enable counting.
            String calculateTotalPage = String.valueOf(extParam.getOrDefault("calculateTotalPage", "false"));
            if ("true".equals(calculateTotalPage) && "1".equals(ExecuteContext.get().getPageNumType())) {

                String taskId = ExecuteContext.get().getTaskId();
                // A fresh id from the t_svc_printresult sequence keeps the counting run's output
                // apart from the real task. The original id and the flag are restored in finally,
                // even if counting fails.
                String newTaskId = String.valueOf(DB.genLongId("t_svc_printresult"));
                ExecuteContext.get().setTaskId(newTaskId);

                ExportService service = new ExportService(newTaskId, printLang);
                ExecuteContext.get().setCalculateTotalPage(true);
                try {
                    // Runs the same ExecuteParam, and so the same jobs, that the real export uses
                    // next.
                    service.doExecute(exeParam);
                }
                finally {
                    ExecuteContext.get().setCalculateTotalPage(false);
                    ExecuteContext.get().setTaskId(taskId);
                }
            }

        }
        catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Lookup order: an explicit appNumber, then the app id from the page view's show parameter,
     * and only when pageId is blank the FormService lookup by formId. If pageId is set but no view
     * is found, formId is not tried, and null is returned with a warning.
     */
    private String getAppId(PrintWork work, String formId) {
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(work.getAppNumber())) {
            return work.getAppNumber();
        }

        String appId = null;
        String pageId = work.getPageId();
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(pageId)) {
            IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
            if (view != null) {
                appId = view.getFormShowParameter().getAppId();
            }
        }
        else if (kd.bos.dataentity.utils.StringUtils.isNotBlank(formId)) {
            FormService formService = ServiceFactory.getService(FormService.class);
            appId = formService.getAppId(formId);
        }

        if (kd.bos.dataentity.utils.StringUtils.isBlank(appId)) {
            log.warn("BosPrintServiceImpl.getAppId appid=null");
        }

        return appId;
    }

    /**
     * 停止打印任务.
     * 
     * @param taskId
     *            任务ID
     */
    public void stopPrint(String taskId) {
        // Sets the stop flag on the ExecuteLife registered for the task; an unknown or finished id
        // is ignored.
        ExecuteLife executeLife = ExecuteLife.get(taskId);
        if (executeLife != null) {
            executeLife.setStop();
        }
    }

    /**
     * 打印预览
     * 
     * @param work 打印任务
     * @return 预览文件地址
     */
    @Override
    public String doPreview(PrintWork work) {
        // Sets preview on the thread context before doPrint, so beforeDoPrint receives it and
        // isSimpleMetaDs skips its database upgrade. This method does not reset the flag.
        ExecuteContext.get().setPreview(true);
        String taskId = this.doPrint(null, work);
        PrtAttach prtAttach = ExecuteService.getAttachService().getPrtAttach(taskId);
        List<PrtAttach.AttachDetail> attachAttachDetail = prtAttach.getAttachDetail();
        // A task that produced no attachment details gives an empty string rather than null.
        if (CollectionUtils.isEmpty(attachAttachDetail)) {
            return "";
        }
        PrtAttach.AttachDetail attachDetail = attachAttachDetail.get(0);
        String path = attachDetail.getFilePath();
        String doMainUrl = UrlService.getDomainContextUrl();
        // Joins the domain URL and the file path with one separator. Example: "ctx" and "a/b.pdf"
        // give "ctx/a/b.pdf", and "ctx/" gives the same result.
        if (doMainUrl.endsWith("/")) {
            path = doMainUrl + path;
        }
        else {
            path = doMainUrl + "/" + path;
        }
        return path;
    }

    /**
     * 公式的执行（无数据）
     * 
     * @param formulaData
     *            公式数据
     * @param type
     *            类型（validateFormula-校验，其他-公式执行）
     *
     * @return 执行结果
     */
    @Deprecated
    public String formulaResolution(List<Object> formulaData, String type) {
        FormulaParseValue fpv = new FormulaParseValue();
        // Only the exact type "validateFormula" validates; any other value, including null, runs
        // the formula.
        if ("validateFormula".equals(type)) {
            return fpv.validateExp(formulaData);
        }
        else {
            return fpv.parseExp(formulaData);
        }
    }

    /**
     * 公式的执行（无数据）
     * 
     * @param formulaData
     *            公式数据
     * @param type
     *            类型（validateFormula-校验，其他-公式执行）
     * @param tplVersion
     *            模板版本
     *
     * @return 执行结果
     *
     */
    public String formulaResolution(List<Object> formulaData, String type, String tplVersion) {
        // A null version or one that sorts below V_6 by string comparison uses the older
        // FormulaParseValue path, with the same validate-or-parse split as above.
        if (tplVersion == null || tplVersion.compareTo(PrintTplVersion.V_6.getTplVer()) < 0) {
            FormulaParseValue fpv = new FormulaParseValue();
            if ("validateFormula".equals(type)) {
                return fpv.validateExp(formulaData);
            }
            else {
                return fpv.parseExp(formulaData);
            }
        }

        // Versions from V_6 on use the AbstractPrintFormulaParser subclasses, which share
        // executeExp.
        AbstractPrintFormulaParser pfp;
        if ("validateFormula".equals(type)) {
            pfp = new PrintFormulaValidate();
        }
        else {
            pfp = new PrintFormulaExecute();
        }
        return pfp.executeExp(formulaData);
    }

    /**
     * 数据集获取数据是否需要升级查询
     * 
     * @param metadata
     * @return 返回true时走打印服，false时走单据查询
     */
    private boolean isSimpleMetaDs(PrintMetadata metadata) {
        try {
            String version = metadata.getVersion();
            // Templates at V_2 or later by string comparison, or exactly V_1, count as simple
            // without any field check. V_1 is also the version written by the upgrade below.
            if ((version != null && version.compareTo(PrintTplVersion.V_2.getTplVer()) >= 0) || PrintTplVersion.V_1.getTplVer().equals(version)) {
                return true;
            }

            // 模板表格
            if ("PrintTplMetadata".equals(metadata.getType())) {
                return true;
            }

            // 非单据实体
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(metadata.getFormId());
            // Non-bill entities and query entities are simple. If the entity lookup throws, the
            // catch below also returns true.
            if (!(mainEntityType instanceof BillEntityType) || mainEntityType instanceof QueryEntityType) {
                return true;
            }

            // 单据
            Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
            Set<String> keySets = new HashSet<>(30);
            for (EntityType entityType : allEntities.values()) {
                keySets.addAll(getAllFieldKey(mainEntityType.getName() + ".", entityType));
            }
            String refDs = metadata.getRefDs();
            if (StringUtils.isNotEmpty(refDs)) {
                // refDs is read as a JSON list of maps, and each map's "formId" names a referenced
                // form whose fields are added to the same set.
                List<Map> resList = (List<Map>) SerializationUtils.fromJsonString(refDs, List.class);
                for (Map item : resList) {
                    String formId = (String) item.get("formId");
                    mainEntityType = EntityMetadataCache.getDataEntityType(formId);
                    allEntities = mainEntityType.getAllEntities();
                    for (EntityType entityType : allEntities.values()) {
                        keySets.addAll(getAllFieldKey(mainEntityType.getName() + ".", entityType));
                    }
                }
            }

            boolean isSimpleDs = true;
            // The labeled break leaves both loops at the first bound field that has no key, which
            // makes the template non-simple.
            loop: for (List<Control> page : metadata.getPages()) {
                for (Control control : page) {
                    if ((control instanceof BaseDsControl)) {
                        BaseDsControl dsControl = (BaseDsControl) control;
                        String bindField = dsControl.getBindField();
                        String dataSource = dsControl.getDataSource();
                        String dsType = dsControl.getDsType();
                        // Only controls with a non-empty data source and a Main, Ref, Entry or
                        // Subentry type are checked. Example: dataSource "bill.entry" and
                        // bindField "entry.qty" give the key "bill.entry.qty".
                        if (StringUtils.isNotEmpty(dataSource)
                                && ("Main".equals(dsType) || "Ref".equals(dsType) || "Entry".equals(dsType)
                                        || "Subentry".equals(dsType))) {
                            String key = dataSource.split("\\.")[0] + "." + bindField;
                            if (!keySets.contains(key)) {
                                isSimpleDs = false;
                                break loop;
                            }
                        }
                    }
                }
            }
            keySets.clear();

            // A simple template outside preview is marked V_1 in memory and written to
            // t_svc_printmeta with its serialized metadata, so later prints take the version
            // shortcut at the first check.
            if (isSimpleDs && (!ExecuteContext.get().isPreview())) { // 预览时不升级模板
                // 自动升级模板
                String upVer = PrintTplVersion.V_1.getTplVer();
                metadata.setVersion(upVer);
                String sql = "update t_svc_printmeta set fversion=?,fdata=? where fid=?";
                SqlParameter[] sqlParams = new SqlParameter[3];
                sqlParams[0] = new SqlParameter("fversion", Types.VARCHAR, upVer);
                sqlParams[1] = new SqlParameter("fdata", Types.LONGNVARCHAR, metadata.toString());
                sqlParams[2] = new SqlParameter("fid", Types.VARCHAR, metadata.getId());
                DB.execute(DBRoute.basedata, sql, sqlParams);
            }

            return isSimpleDs;
        }
        catch (Exception e) {
            log.error(e);
            // Also reached when the database update fails, so the template still gets
            // PrintDataProvider.
            return true; // 异常情况默认为简单单据
        }
    }

    /**
     * Builds dotted field keys recursively. Example: prefix "bill." with field "amount" gives
     * "bill.amount". An entry "entry" with field "qty" gives "bill.entry.qty". An item-class
     * property "cls" adds "bill.cls." followed by the number property name and by the name
     * property name. The branches are tested in order, so a property that matches an earlier
     * branch is never recursed into.
     */
    private List<String> getAllFieldKey(String prefix, IDataEntityType dataEntityType) {
        // 所有字段信息
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        List<String> collection = new ArrayList<>(properties.size());
        for (IDataEntityProperty property : properties) {
            if (property instanceof FieldProp || property instanceof FlexProp || property instanceof MulBasedataProp) { // 简单字段、弹性域、多选基础资料
                collection.add(prefix + property.getName());
            }
            else if (property instanceof ItemClassProp) { // 分类字段
                ItemClassProp itemClassProp = (ItemClassProp) property;
                // 获取代表分类的字段
                RefEntityType refEntityType = (RefEntityType) itemClassProp.getComplexType();
                DynamicProperty numberProp = refEntityType.getProperty(refEntityType.getNumberProperty());
                collection.add(prefix + itemClassProp.getName() + "." + numberProp.getName());
                DynamicProperty nameProp = refEntityType.getProperty(refEntityType.getNameProperty());
                collection.add(prefix + itemClassProp.getName() + "." + nameProp.getName());
            }
            else if (property instanceof IComplexProperty) { // 分录、基础资料
          		IComplexProperty complexProperty = (IComplexProperty) property;
        		String prefixName = "";
        		// A blank prefix adds no leading dot. Callers in this class pass a non-blank
        		// prefix, and recursion only lengthens it.
        		if (StringUtils.isBlank(prefix)) {
        			prefixName = complexProperty.getName() + ".";
        		} else {
            		prefixName = prefix + complexProperty.getName() + ".";
        		}
        		// Recurses into the entry's or base data's complex type, so the key depth follows
        		// how deeply the entity types are nested.
        		Collection nodes = getAllFieldKey(prefixName, complexProperty.getComplexType());
        		collection.addAll(nodes);
            }
        }
        return collection;
    }

}
