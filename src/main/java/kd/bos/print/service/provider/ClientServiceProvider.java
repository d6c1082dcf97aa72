/*
 * Delivers print jobs to a print client identified by serviceN, sending a printer name and copy
 * count with each job. The constructor may raise the size limit from the ClientCaptain_MaxJobSize
 * custom parameter. execute then sends small early jobs inline as JSON and large or later jobs as
 * a reference to a temporary file. savePrtResult stamps the same service and printer onto the
 * result before handing it to the attachment provider. copyNum stays 0 until setCopyNum is called.
 */
package kd.bos.print.service.provider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.execute.qrender.CJob;
import kd.bos.print.core.execute.qrender.ClientCaptain;
import kd.bos.print.core.service.IClientService;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.util.PrintClientMsgUtil;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.svc.util.print.PrintFileUtil;

import org.apache.commons.lang.StringUtils;

public class ClientServiceProvider implements IClientService {

    /**
     * Logs under the ClientCaptain logger rather than this class.
     */
    private Log log = LogFactory.getLog(ClientCaptain.class);

    private String serviceN;

    private String printer;

    private int copyNum;

    /**
     * 定义最大单次发送任务大小(默认3m)
     */
    private int maxJobSize = 3 * 1024 * 1024;

    /**
     * A non-blank parameter value replaces the 3 MB default. A non-numeric value makes
     * Integer.parseInt throw a NumberFormatException, so construction fails.
     */
    public ClientServiceProvider(String serviceN, String printer) {
        this.serviceN = serviceN;
        this.printer = printer;
        Map<String, String> customParam = SystemParamServiceHelper.loadCustomParameterFromCache(new CustomParam());
        String maxJobSizeStr = customParam.get("ClientCaptain_MaxJobSize");
        if (StringUtils.isNotBlank(maxJobSizeStr)) {
            this.maxJobSize = Integer.parseInt(maxJobSizeStr);
        }
    }

    public void setPrinter(String printer) {
        this.printer = printer;
    }

    public void setCopyNum(int copyNum) {
        this.copyNum = copyNum;
    }

    /**
     * Printer and copy count are written into the job itself, so the values current at each call
     * are the ones sent.
     */
    public void execute(CJob cJob) {
        cJob.setPrinter(printer);
        cJob.setpNum(copyNum);
        if (cJob.getSeq() == 0) {
            log.debug("打印客户端发送第一个任务，taskId={},isEnd={}", cJob.getTaskId(), cJob.isEnd());
        } else if (cJob.isEnd()) {
            log.debug("打印客户端发送最后一个任务，taskId={},isEnd={}", cJob.getTaskId(), cJob.isEnd());
        }
        // 编码
        String sendText = SerializationUtils.toJsonString(cJob);
        byte[] sendByte = sendText.getBytes(StandardCharsets.UTF_8);
        // A job with seq 6 or later, or one whose UTF-8 JSON exceeds maxJobSize (say 4 MB against
        // the 3 MB default), is saved to a temporary file. Its Base64-encoded file key goes in
        // jobName and its type becomes "J1". The info is cleared and the job is serialized again,
        // so the message carries only the reference.
        if (cJob.getSeq() > 5 || sendByte.length > maxJobSize) {
            // 生成文件
            String fileName = cJob.getTaskId() + cJob.getSeq() + ".tpl";
            ByteArrayInputStream inputStream = new ByteArrayInputStream(sendByte);
            String tempKey = PrintFileUtil.saveInputStream2TempFile(fileName, inputStream, 180 * 60);
            String rcKey = Base64.getEncoder().encodeToString(tempKey.getBytes(StandardCharsets.UTF_8));
            cJob.setJobName(rcKey);
            cJob.setType("J1");
            cJob.setInfo(null);
            sendText = SerializationUtils.toJsonString(cJob);
        }
        PrintClientMsgUtil.sendMsgToClient(serviceN, sendText);
    }

    public int getCopyNum() {
        return this.copyNum;
    }

    public void savePrtResult(PrtAttach prtAttach) {
        prtAttach.setServiceN(this.serviceN);
        prtAttach.setPrinter(this.printer);
        AttachmentServiceProvider.getProvider().savePrtResult(prtAttach);
    }

}
