/*
 * Runs a print. doExecute fills the current thread's ExecuteContext with a task id and language,
 * registers the service providers on the context's ServiceProxy, and adds a client service for
 * client or script export. Each PrintJob then becomes an ExecuteJob whose report model is parsed
 * from the job's template metadata. The list goes to ExecuteService, and its PrtAttach is
 * returned. For client export, cachePrintInfo first stores the printed form ids and primary keys
 * under a key built from the task id.
 */
package kd.bos.print.service.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.execute.ExecuteJob;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.service.ServiceProxy;
import kd.bos.print.service.provider.AttachmentServiceProvider;
import kd.bos.print.service.provider.CacheServiceProvider;
import kd.bos.print.service.provider.ClientScptServiceProvider;
import kd.bos.print.service.provider.ClientServiceProvider;
import kd.bos.print.service.provider.FontServiceProvider;
import kd.bos.print.service.provider.FormulaServiceProvider;
import kd.bos.print.service.provider.I18nServiceProvider;
import kd.bos.print.service.provider.SensitiveServiceProvider;
import kd.bos.print.service.provider.UserServiceProvider;
import kd.bos.print.service.transform.PrintMetadataReader;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.svc.acl.AclAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * 执行打印：注册打印引擎所需服务，将模板元数据转换为报表模型后交由引擎输出.
 */
public class ExportService {

    private static final Log log = LogFactory.getLog(ExportService.class);

    /** 客户端打印信息缓存时长(秒)，状态回写时用于更新打印次数 */
    private static final int PRINT_INFO_TIMEOUT = 3 * 60 * 60;

    private String taskId;

    private String printLang;

    public ExportService(String taskId, String printLang) {
        this.taskId = taskId;
        this.printLang = printLang;
    }

    public PrtAttach doExecute(ExecuteParam param) {
        ExecuteContext context = ExecuteContext.get();
        // A null, empty or whitespace-only id is replaced by a new long id before the context or
        // the cache key uses it. The new id stays in the field, so later calls on this instance
        // reuse it.
        if (StringUtils.isBlank(taskId)) {
            taskId = String.valueOf(DB.genLongId("t_svc_printresult"));
        }
        context.setTaskId(taskId);
        context.setLang(printLang);

        ServiceProxy proxy = context.getServiceProxy();
        proxy.setAttachmentService(AttachmentServiceProvider.getProvider());
        proxy.setFontService(new FontServiceProvider());
        proxy.setCacheService(CacheServiceProvider.getProvider());
        proxy.setI18nService(I18nServiceProvider.getProvider());
        proxy.setFormulaService(new FormulaServiceProvider());
        proxy.setUserService(UserServiceProvider.getProvider());
        // Only the exact text "true" turns sensitive-field handling on. Null, "TRUE" or any other
        // value passes false.
        String privacy = SystemPropertyUtils.getProptyByTenant("enablePrivacy", RequestContext.get().getTenantId());
        proxy.setSensitiveService(new SensitiveServiceProvider("true".equals(privacy)));

        String expType = param.getExpType();
        // Export types other than client and script set no client service here.
        if (PrintWork.EXP_TYPE.EXP_CLIENT.getCode().equals(expType)) {
            ClientServiceProvider clientService = new ClientServiceProvider(param.getServiceN(), param.getPrinterName());
            // At least one copy is requested, so a copy count of 0 or -2 becomes 1, while 3 stays
            // 3.
            clientService.setCopyNum(Math.max(param.getCopyNum(), 1));
            proxy.setClientService(clientService);
            // This runs only for client export, and before any job is converted or executed.
            cachePrintInfo(param.getJobs());
        } else if (PrintWork.EXP_TYPE.EXP_SCPT.getCode().equals(expType)) {
            proxy.setClientService(new ClientScptServiceProvider());
        }

        List<ExecuteJob> executeJobs = new ArrayList<>(param.getJobs().size());
        for (PrintJob job : param.getJobs()) {
            PrintMetadata metadata = job.getMetadata();
            ExecuteJob executeJob = new ExecuteJob();
            executeJob.setName(job.getName());
            executeJob.setFormId(job.getFormId());
            executeJob.setModel(new PrintMetadataReader().parseModel(metadata));
            executeJob.setDataProvider(job.getDataProvider());
            executeJob.setPkIds(job.getPkIds());
            executeJob.setPageId(job.getPageId());
            executeJob.setPrintType(job.getPrintType());
            executeJob.setRefDs(metadata.getRefDs());
            executeJob.setTplKey(metadata.getId());
            executeJob.setTplVer(metadata.getVersion());
            // Workflow parameters are copied only when the template metadata has a workflow
            // parameter. Otherwise the job's own parameters are not passed on.
            if (metadata.getWfParam() != null) {
                executeJob.setWorkFlowParams(job.getWorkFlowParams());
            }
            executeJobs.add(executeJob);
        }
        log.debug("执行打印，taskId:{}，任务数：{}", taskId, executeJobs.size());
        return new ExecuteService().execute(executeJobs);
    }

    /**
     * 记录客户端打印的单据，客户端回写打印成功后据此更新打印次数.
     */
    private void cachePrintInfo(List<PrintJob> jobs) {
        // Groups primary keys by form id, in first-seen order. Jobs of the same form append to one
        // list, and duplicates are kept: jobs (A,[1,2]), (B,[3]), (A,[2]) give {A:[1,2,2], B:[3]}.
        Map<String, List<Object>> printInfo = new LinkedHashMap<>(jobs.size());
        for (PrintJob job : jobs) {
            // A job with null primary keys or a blank form id is skipped.
            if (job.getPkIds() != null && StringUtils.isNotBlank(job.getFormId())) {
                printInfo.computeIfAbsent(job.getFormId(), k -> new ArrayList<>()).addAll(job.getPkIds());
            }
        }
        // No cache entry is written when no job qualified.
        if (!printInfo.isEmpty()) {
            // The map is stored as JSON under "cPrintInfo" plus the task id, in the distributed
            // cache region CachePrtRegion.
            AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion")
                    .put("cPrintInfo" + taskId, SerializationUtils.toJsonString(printInfo), PRINT_INFO_TIMEOUT);
        }
    }
}
