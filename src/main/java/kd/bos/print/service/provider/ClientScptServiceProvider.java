/*
 * Turns print jobs into files that a local client service picks up, instead of pushing the jobs to
 * it. execute serializes each CJob to JSON and saves it as a temporary file. It then records the
 * file key, tagged with the job's isEnd flag, in the distributed cache under a per-task key built
 * by getTaskKey. It also tracks the next sequence number, which savePrtResult later passes on as
 * the attachment's service number.
 */
package kd.bos.print.service.provider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.qrender.CJob;
import kd.bos.print.core.service.IClientService;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.svc.util.print.PrintFileUtil;

public class ClientScptServiceProvider implements IClientService {

    private Log log = LogFactory.getLog(ClientScptServiceProvider.class);

    private DistributeSessionlessCache distributeCache = AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion");

    private static final String CLIENT_LOCAL_CACKE_KEY = "clientScpt_";
    /**
     * Fallback address, used when the CLIENT_LOCAL_SERVER_URL custom parameter is absent or the
     * parameter map is null.
     */
    private static String clientLocalServerUrl = "https://127.0.0.1:49425/lpServer";

    /**
     * Set after each execute to the job's seq plus one and read by savePrtResult, so it reflects
     * the last job executed on this instance.
     */
    private int attachCount = 0;

    public static String getClientLocalServerUrl() {
        CustomParam customParam = new CustomParam();
        String key = "CLIENT_LOCAL_SERVER_URL";
        Set<String> searchKeySet = new HashSet<>();
        searchKeySet.add(key);
        customParam.setSearchKeySet(searchKeySet);
        Map<String, String> customParamMap = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
        if (customParamMap != null) {
            return customParamMap.getOrDefault(key, clientLocalServerUrl);
        }
        return clientLocalServerUrl;
    }

    public void setPrinter(String printer) {
        // no need
    }

    /**
     * For taskId "42" this gives "clientScpt_42", the cache key under which every job of that task
     * is stored.
     */
    public static String getTaskKey(String taskId) {
        return new StringBuilder(CLIENT_LOCAL_CACKE_KEY).append(taskId).toString();
    }

    /**
     * Jobs without info are skipped and leave no cache entry and no change to attachCount.
     * Otherwise the printer is cleared and the copy count forced to 1 before serializing, so the
     * saved file never names a printer.
     */
    public void execute(CJob cJob) {
        if (cJob.getInfo() == null) {
            return;
        }
        cJob.setPrinter(null);
        cJob.setpNum(1);
        // 编码
        String sendText = SerializationUtils.toJsonString(cJob);
        byte[] sendByte = sendText.getBytes(StandardCharsets.UTF_8);
        // 生成文件
        String fileName = cJob.getTaskId() + cJob.getSeq() + ".tpl";
        ByteArrayInputStream inputStream = new ByteArrayInputStream(sendByte);
        String tempKey = PrintFileUtil.saveInputStream2TempFile(fileName, inputStream, 1800);
        // The reader of the cache entry learns from this suffix whether more files will follow for
        // the task.
        if (cJob.isEnd()) {
            // 最后一个
            tempKey = tempKey + "&isEnd=true";
        } else {
            tempKey = tempKey + "&isEnd=false";
        }
        // 记录到缓存
        String key = getTaskKey(ExecuteContext.get().getTaskId());
        distributeCache.put(key, String.valueOf(cJob.getSeq()), tempKey);
        // For example, after the job with seq 4 runs, attachCount becomes 5.
        attachCount = cJob.getSeq() + 1;
    }

    public int getCopyNum() {
        return 1;
    }

    public void savePrtResult(PrtAttach prtAttach) {
        prtAttach.setServiceN(String.valueOf(this.attachCount));
        AttachmentServiceProvider.getProvider().savePrtResult(prtAttach);
    }

    public int getMaxPageSize() {
        return 100;
    }

    public int getMinPageSize() {
        return 100;
    }

    /**
     * Evaluates to 1,200,000.
     */
    public int getMaxIdeTime() {
        return 20 * 60 * 1000;
    }


}
