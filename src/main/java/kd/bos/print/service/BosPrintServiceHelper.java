/*
 * Runs print jobs through a remote print service and returns their output as a PrtAttach, and
 * looks up template ids and users' saved print settings. execPrint, doPrint and doPrintDirect all
 * end in runPrint, which fills in each task's metadata, form id, page id and print type, then
 * calls the service's doPrint. It reads the result through getPrtAttach using the task id that
 * doPrint returns. The distributed cache is shared: script exports are read from it per task, and
 * doPrintDirect writes a flag for each print service. Direct printing first checks the license and
 * the printer in handPrintWork, then stores one bos_printtask row per output file.
 */
package kd.bos.print.service;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.mservice.form.FormService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.FileStorageType;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.utils.PrintModelTypeUtil;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.provider.AttachmentServiceProvider;
import kd.bos.print.service.provider.ClientScptServiceProvider;
import kd.bos.print.service.provider.PrintWorkExt;
import kd.bos.print.service.util.PrintClientUtil;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.svc.util.print.PrintFileUtil;
import kd.sdk.annotation.SdkService;

import org.apache.commons.lang3.StringUtils;

/**
 * 新打印服务，对外接口
 */
@SdkService(name = "新打印服务")
public class BosPrintServiceHelper {
    /**
     * Resource project passed to ResManager for this class's localized messages.
     */
    private static final String PROJECT_NAME = "bos-print-service";

    /**
     * Appended to a form id to build the user-setting key read by getCusConfig, e.g. form
     * "demo_form" gives "demo_form_printsetting".
     */
    private static final String CONFIG_COMMON_SUFFIX = "_printsetting";

    private static final Log log = LogFactory.getLog(BosPrintServiceHelper.class);
    /**
     * 全局缓存
     */
    private static final DistributeSessionlessCache distributeCache =
            AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion");

    /**
     * 根据任务id获取任务结果 <p/>
     *
     * @param taskId
     * @return
     */
    public static PrtAttach getPrtAttach(String taskId) {
        // Always goes to the attachment provider, so script exports, which live in the cache, are
        // not found through this overload.
        return AttachmentServiceProvider.getProvider().getPrtAttach(taskId);
    }

    /**
     * 根据任务id获取任务结果 <p/>
     *
     * @param taskId
     * @param expType 输出类型
     * @return
     */
    public static PrtAttach getPrtAttach(String taskId, String expType) {
        // Script exports are rebuilt from the cache entries under the task's key instead of going
        // to the attachment provider. Each entry key is the sequence number as text and each value
        // is the file path.
        if (PrintWork.EXP_TYPE.EXP_SCPT.getCode().equals(expType)) {
            Map<String, String> scptMap = distributeCache.getAll(ClientScptServiceProvider.getTaskKey(taskId));
            PrtAttach prtAttach = new PrtAttach();
            prtAttach.setTaskId(taskId);
            prtAttach.setExtType(expType);
            prtAttach.setDiskType(FileStorageType.TEMP_FILE.getCode());
            for (Map.Entry<String, String> entry : scptMap.entrySet()) {
                PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
                // A key that is not an integer throws NumberFormatException. Key "2" of task "t1"
                // gives seq 2 and attachId "t1_2".
                detail.setSeq(Integer.parseInt(entry.getKey()));
                detail.setAttachId(taskId + "_" + detail.getSeq());
                detail.setFilePath(entry.getValue());
                detail.setSource("B");
                prtAttach.addAttachDetail(detail);
            }
            return prtAttach;
        }
        // All other export types delegate to the attachment provider, the same as the one-argument
        // overload.
        return AttachmentServiceProvider.getProvider().getPrtAttach(taskId);
    }

    /**
     * 根据模板编码获取模板id
     *
     * @param tplNum
     * @return
     */
    public static String getTplIdByNum(String tplNum) {
        // Returns the fid of the first row the query yields, or null when no template has this
        // number.
        String sql = "select fid from t_svc_printmeta where fnumber=?";
        SqlParameter[] sqlParams = new SqlParameter[1];
        sqlParams[0] = new SqlParameter("fnumber", java.sql.Types.VARCHAR, tplNum);
        String tplId = DB.query(DBRoute.basedata, sql, sqlParams, dSet -> {
            if (dSet.next()) {
                return dSet.getString("fid");
            }
            return null;
        });
        return tplId;
    }

    /**
     * 根据模板编码获取模板id
     *
     * @param tplNums
     * @return Map, key为模板Number,value为模板Id
     */
    public static Map<String, String> getTplIdByNum(List<String> tplNums) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fnumber from t_svc_printmeta where", new Object[0]);
        // Numbers with no matching template are simply absent from the result map. If two rows
        // share a number, the later row overwrites the earlier one.
        sqlBuilder.appendIn("fnumber", tplNums.toArray());

        Map<String, String> result = DB.query(DBRoute.basedata, sqlBuilder, (dSet) -> {
            Map<String, String> tplMap = new HashMap<>(tplNums.size());
            while (dSet.next()) {
                tplMap.put(dSet.getString("fnumber"), dSet.getString("fid"));
            }
            return tplMap;
        });
        return result;
    }

    /**
     * 根据模板编码获取模板id,type
     *
     * @param tplNums
     * @return Map<String, TplInfo>, key为模板Number
     */
    public static Map<String, TplInfo> getTplByNum(List<String> tplNums) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fnumber,ftype from t_svc_printmeta where", new Object[0]);
        sqlBuilder.appendIn("fnumber", tplNums.toArray());
        Map<String, TplInfo> result = DB.query(DBRoute.basedata, sqlBuilder, (dSet) -> {
            // Sized to the request, since at most one entry is kept per requested number.
            Map<String, TplInfo> tplMap = new HashMap<>(tplNums.size());
            while (dSet.next()) {
                String tplId = dSet.getString("fid");
                String tplNum = dSet.getString("fnumber");
                String tplType = dSet.getString("ftype");
                tplMap.put(tplNum, new TplInfo(tplId, tplNum, tplType));
            }
            return tplMap;
        });
        return result;
    }

    /**
     * Row holder filled by getTplByNum; tplKey carries the template number (fnumber), not a
     * separate key.
     */
    public static class TplInfo {
        private String tplId;
        private String tplKey;
        private String tplType;

        public TplInfo(String tplId, String tplKey, String tplType) {
            this.tplId = tplId;
            this.tplKey = tplKey;
            this.tplType = tplType;
        }

        public String getTplId() {
            return tplId;
        }

        public void setTplId(String tplId) {
            this.tplId = tplId;
        }

        public String getTplKey() {
            return tplKey;
        }

        public void setTplKey(String tplKey) {
            this.tplKey = tplKey;
        }

        public String getTplType() {
            return tplType;
        }

        public void setTplType(String tplType) {
            this.tplType = tplType;
        }
    }

    /**
     * Returns null when no template matches, true when its ftype is "B", and false otherwise.
     * Unboxing the null result into a boolean would throw NullPointerException.
     */
    public static Boolean isNewTpl(String tplNum) {
        Map<String, TplInfo> tplByNum = getTplByNum(Collections.singletonList(tplNum));
        if (tplByNum == null || tplByNum.isEmpty()) {
            return null;
        }
        TplInfo tplInfo = tplByNum.get(tplNum);
        if ("B".equals(tplInfo.getTplType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 打印实现方法:未指定时输出文件类型为附件文件（FileStorageType.ATTACHMENT_FILE）
     *
     * @param work
     * @return 返回PrtAttach
     * @see FileStorageType
     */
    @Deprecated
    public static PrtAttach doPrint(PrintWork work) {
        // Only a missing storage type is set to ATTACHMENT_FILE. A type the caller already set is
        // kept, unlike execPrint, which always overwrites it.
        FileStorageType fileStorageType = work.getFileStorageType();
        if (fileStorageType == null) {
            log.warn("该方法已经不再维护，请改调用execPrint方法。");
            work.setFileStorageType(FileStorageType.ATTACHMENT_FILE);
        }
        // Client output is rejected here. In this class only doPrintDirect sends work with client
        // output to runPrint, after handPrintWork has checked the printer.
        if (PrintWork.EXP_TYPE.EXP_CLIENT.getCode().equals(work.getExpType())) {
            throw new KDBizException(ResManager.loadKDString("该接口不支持通过客户端进行打印。", "BosPrintServiceHelper_2", PROJECT_NAME));
        }
        return runPrint(work);
    }

    /**
     * 打印实现方法
     *
     * @param work
     * @return 返回PrtAttach
     * @see FileStorageType
     */
    public static PrtAttach execPrint(PrintWork work) {
        // Overwrites any storage type the caller chose, so output always goes to temporary files.
        work.setFileStorageType(FileStorageType.TEMP_FILE);
        if (PrintWork.EXP_TYPE.EXP_CLIENT.getCode().equals(work.getExpType())) {
            throw new KDBizException(ResManager.loadKDString("该接口不支持通过客户端进行打印。", "BosPrintServiceHelper_2", PROJECT_NAME));
        }
        return runPrint(work);
    }

    private static PrtAttach runPrint(PrintWork work) {
        // An empty language falls back to zh_CN. The language is used only when loading metadata
        // that the task does not already carry.
        String printLang = work.getPrintLang();
        if (StringUtils.isEmpty(printLang)) {
            printLang = Lang.zh_CN.toString();
        }
        List<PrintTask> printTasks = work.getTaskList();
        for (PrintTask task : printTasks) {
            // Metadata already set on a task is reused. Otherwise it is loaded by template id, and
            // a missing template aborts the whole work with error code "4".
            if (task.getMetadata() == null) {
                PrintMetadata metadata = MetadataUtil.getMetadata(task.getTplId(), printLang);
                if (metadata == null) {
                    throw new PrintException("4", ResManager.loadKDString("模版不存在。", "BosPrintServiceHelper_0",
                            PROJECT_NAME));
                }
                task.setMetadata(metadata);
            }
            // The form id is always replaced by the one from the template metadata. fillModelType
            // and the app lookup below rely on it being set here.
            String formId = task.getMetadata().getFormId();
            task.setFormId(formId);
            // A task's own page id takes priority; only an empty one inherits the work's page id.
            if (kd.bos.dataentity.utils.StringUtils.isEmpty(task.getPageId())) {
                task.setPageId(work.getPageId());
            }
        }

        // Must run after the loop, because it matches tasks to forms by the form ids filled in
        // there.
        fillModelType(work);
        try {
            //判断服务中是否存在svc-print这个服务
            String appId = "svc-print";
            // Chooses where to dispatch: the svc-print app when it is deployed, otherwise the app
            // that owns the first task's form, or "bos" when that is blank. With an empty task
            // list, get(0) throws. With mixed forms, only the first task's form decides.
            if (!AclAdapter.getAclServiceLookup().hasDeployedAppId(appId)) {
                //从模板中获取表单所属的appId
                String formId = printTasks.get(0).getFormId();
                FormService formService = ServiceFactory.getService(FormService.class);
                appId = formService.getAppId(formId);

                if (kd.bos.dataentity.utils.StringUtils.isBlank(appId)) {
                    appId = "bos";
                }
            }

            // The remote doPrint returns a task id. The result is then fetched with the work's
            // export type, so script exports are read from the cache.
            String taskId = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appId, "BosPrintService", "doPrint",
                    new Object[]{null, work});
            return BosPrintServiceHelper.getPrtAttach(taskId, work.getExpType());
        } catch (Exception e) {
            // Logs and rethrows the same exception, so callers still see the original failure.
            log.error(e);
            throw e;
        }
    }


    /**
     * 取文件流
     *
     * @param filePath
     * @param diskType
     * @return
     */
    public static InputStream getFileInputStream(String filePath, String diskType) {
        return PrintFileUtil.getFileInputStream(filePath, diskType);
    }

    /**
     * 缺省取临时目录
     *
     * @param filePath
     * @return
     */
    public static InputStream getFileInputStream(String filePath) {
        // Defaults to TEMP_FILE, the storage that execPrint and doPrintDirect force for their
        // output.
        return PrintFileUtil.getFileInputStream(filePath, FileStorageType.TEMP_FILE.getCode());
    }
    
    /**
     * Sets each task's print type from its form's modeltype in bos_formmeta, converted by
     * PrintModelTypeUtil. Forms with no row get "dynamic". Any query failure is only logged, and
     * the tasks keep whatever print type they had.
     */
    static void fillModelType(PrintWork work) {
        List<PrintTask> taskList = work.getTaskList();
        List<String> formIds = taskList.stream().map(item -> item.getFormId()).collect(Collectors.toList());
        // An empty task list gives no form ids, so no query is run.
        if (CollectionUtils.isEmpty(formIds)) {
            return;
        }
        try(DataSet dataSet = QueryServiceHelper.queryDataSet("Print.QueryModelType", "bos_formmeta", "number,modeltype",
                new QFilter[] {new QFilter("number", "in", formIds)}, null)) {
            Map<String, String> modelTypeMap = new HashMap<>(taskList.size());
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String modelType = row.getString("modeltype");
                modelType = PrintModelTypeUtil.bosModelType2Print(modelType);
                modelTypeMap.put(row.getString("number"), modelType);
            }
            for (PrintTask task : taskList) {
                task.setPrintType(modelTypeMap.getOrDefault(task.getFormId(), "dynamic"));
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * 定向打印
     *
     * @param printerId
     * @param printWork
     * @return
     */
    public static PrtAttach doPrintDirect(String printerId, PrintWork printWork) {
        // Storage is forced to temporary files. The cloud-print license is checked before any
        // printer lookup, and its message is thrown when no license is held.
        printWork.setFileStorageType(FileStorageType.TEMP_FILE);
        LicenseCheckResult licenseCheckResult = PrintClientUtil.checkCloudPrintLicense();
        if (!licenseCheckResult.getHasLicense()) {
            throw new KDBizException(licenseCheckResult.getMsg());
        }
        // 传入的printerId
        printWork.setPrinterId(printerId);
        // Validates the printer and wraps the work. For "B"-type printers this switches the export
        // type to client output.
        PrintWorkExt work = handPrintWork(printWork);
        // 1. 生成文件
        PrtAttach prtAttach = runPrint(work);
        // Client output, as forced for "B"-type printers, is returned without storing any
        // bos_printtask rows.
        if (PrintWork.EXP_TYPE.EXP_CLIENT.getCode().equals(work.getExpType())) {
            return prtAttach;
        }
        // For other printers, one bos_printtask row is built per output file. serviceN holds the
        // numeric service id as text, set in handPrintWork, which is why Long.parseLong below
        // succeeds.
        Object printerAddress = work.getPrinterName();
        String serviceN = work.getServiceN();
        List<PrtAttach.AttachDetail> attachDetails = prtAttach.getAttachDetail();
        List<DynamicObject> dynamicObjects = new ArrayList<>(attachDetails.size());
        ORM orm = ORM.create();
        for (PrtAttach.AttachDetail detail : attachDetails) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bos_printtask");
            Date date = new Date();
            dynamicObject.set("id", orm.genLongId("bos_printtask"));
            dynamicObject.set("name", detail.getFileName());
            dynamicObject.set("number", UUID.randomUUID());
            dynamicObject.set("accountid", String.valueOf(RequestContext.get().getAccountId()));
            dynamicObject.set("serviceId", Long.parseLong(serviceN));
            dynamicObject.set("bsdprinter", work.getPrinterId());
            dynamicObject.set("printeraddress", printerAddress);
            dynamicObject.set("configkey", " ");
            dynamicObject.set("cacheid", " ");
            // Status and enable are stored as the char '1', not the string "1".
            dynamicObject.set("printstatus", '1');
            dynamicObject.set("filepath", detail.getFilePath());
            dynamicObject.set("modifytime", date);
            dynamicObject.set("createtime", date);
            dynamicObject.set("enable", '1');
            dynamicObject.set("printtype", "pdf");
            dynamicObject.set("creator", RequestContext.get().getUserId());
            dynamicObject.set("createtimestamp", System.currentTimeMillis());
            dynamicObjects.add(dynamicObject);
        }
        // All rows are saved in one call after the loop, so a save failure stores none of the rows
        // from this batch.
        SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
        // Marks the service as having pending work for 7200 seconds. The value is only written
        // when the flag is not already "true", so an existing flag's expiry is not extended.
        String key = "PrintServiceId:" + serviceN;
        if (!"true".equals(distributeCache.get(key))) {
            distributeCache.put(key, "true", 7200);
        }
        return prtAttach;
    }

    /**
     * Returns null when either argument is null or no printer is saved. A saved value that is not
     * numeric throws NumberFormatException.
     */
    public static Long getPrinterId(Long userId, String formId) {
        if (null == userId || null == formId) {
            return null;
        }
        Object printerId = getCusConfig(userId, formId, "printerid");
        if (null != printerId) {
            return Long.valueOf(printerId.toString());
        }
        return null;
    }

    /**
     * Same lookup as getPrinterId, reading the "printlang" entry and returning it as text.
     */
    public static String getPrintLang(Long userId, String formId) {
        if (null == userId || null == formId) {
            return null;
        }
        Object printerLan= getCusConfig(userId, formId, "printlang");
        if (null != printerLan) {
            return String.valueOf(printerLan);
        }
        return null;
    }

    /**
     * Reads the user's JSON setting stored under formId plus the suffix and returns the entry
     * named by type. A blank setting or an empty map gives null.
     */
    private static Object getCusConfig(Long userId, String formId, String type) {
        if (null == userId || null == formId) {
            return null;
        }
        String key = formId + CONFIG_COMMON_SUFFIX;
        String settingData = UserConfigServiceHelper.getSetting(userId, key);
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(settingData)) {
            Map<String, Object> jsonData = SerializationUtils.fromJsonString(settingData, Map.class);
            if (!CollectionUtils.isEmpty(jsonData)) {
                return jsonData.get(type);
            }
        }
        return null;

    }


    /**
     * Checks run in order: printer id present, printer found, client neither offline nor busy,
     * then export type allowed for the printer kind. The first failure throws. A non-numeric
     * printer id throws NumberFormatException from parseLong.
     */
    private static PrintWorkExt handPrintWork(PrintWork printWork) {
        // 1. 获取云打印机并判断客户端是否在线
        String printerId = printWork.getPrinterId();
        if (printerId == null) {
            throw new KDBizException(ResManager.loadKDString("获取打印服务失败，请检查printerId。",
                    "BosPrintServiceHelper_1", PROJECT_NAME));
        }
        PrintClientUtil.CloudPrinter cloudPrint = PrintClientUtil.getCloudPrinter(Long.parseLong(printerId));
        if (cloudPrint == null) {
            throw new KDBizException(ResManager.loadKDString("获取打印服务失败，请检查printerId。",
                    "BosPrintServiceHelper_1", PROJECT_NAME));
        }
        String serviceN = cloudPrint.getServiceN();
        long serviceId = cloudPrint.getServiceId();
        String serviceType = cloudPrint.getServiceType();
        String printerName = cloudPrint.getPrinterName();
        // Service type "B" marks a new-kind printer, which is reached through the client by
        // serviceN.
        boolean isNewPrinter = "B".equals(serviceType);
        PrintClientUtil.PrinterStatus printerStatus = PrintClientUtil.printerStatus(cloudPrint.getServiceN(),
                cloudPrint.getPrinterName(), cloudPrint.getServiceType());
        if (printerStatus == PrintClientUtil.PrinterStatus.offline) {
            throw new PrintException("5", ResManager.loadKDString("打印客户端不在线。", "ClientPreview_3", "bos-noteprint"));
        }
        if (printerStatus == PrintClientUtil.PrinterStatus.busy) {
            throw new PrintException("5", ResManager.loadKDString("当前打印机繁忙，请稍后再试。", "ClientPreview_9",
                    "bos-noteprint"));
        }
        // The original work is wrapped, and printer name, service and export type are set on the
        // wrapper that runPrint then receives.
        PrintWorkExt workProxy = new PrintWorkExt(printWork);
        workProxy.setPrinterName(printerName);

        // 2. 判断打印机类型
        if (isNewPrinter) {
            // New-kind printers always get client output, whatever export type the caller asked
            // for.
            workProxy.setExpType(PrintWork.EXP_TYPE.EXP_CLIENT.getCode());
            workProxy.setServiceN(serviceN);
        } else {
            // Old printers are addressed by numeric service id, and a request for client output is
            // rejected because they cannot take it.
            workProxy.setServiceN(String.valueOf(serviceId));
            // 旧打印机不支持以EXP_CLIENT方式输出
            if (PrintWork.EXP_TYPE.EXP_CLIENT.getCode().equals(printWork.getExpType())) {
                throw new KDBizException(ResManager.loadKDString("当前选择打印机，不支持使用新客户端进行打印。",
                        "BosPrintServiceHelper_3", PROJECT_NAME));
            }

        }
        return workProxy;
    }

}
