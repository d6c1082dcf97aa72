/*
 * Open API controller under /kdprint/comm with two POST endpoints: one runs a print job on the
 * server and returns the resulting attachment info, and the other returns a stored print
 * attachment as a file. Both catch Exception, log it and answer with failure code 702 and the
 * exception message, so exceptions surface as failed results rather than propagating. The download
 * path looks up the task result by id, checks the caller's permission, finds the attachment by id,
 * then reads its bytes fully into memory and wraps them with a content type.
 */
package kd.bos.print.service.webapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.validation.Valid;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.svc.util.print.PrintFileUtil;
import kd.bos.svc.util.print.PrintPermissionUtil;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

import org.apache.commons.io.IOUtils;

@ApiController(value = "bos", desc = "打印通用服务API")
@ApiMapping(value = "/kdprint/comm")
public class PrintBusinessController {

    private static final Log log = LogFactory.getLog(PrintBusinessController.class);

    /**
     * 执行打印
     * 
     * @param printWork
     *            打印参数
     * @return 打印结果信息，包括附件信息
     */
    @ApiPostMapping(value = "/execPrint", desc = "执行打印")
    public CustomApiResult<@ApiResponseBody("打印结果信息") PrtAttach> execPrint(
        @Valid @ApiRequestBody(value = "打印参数", required = true) final PrintWork printWork) {
        try {
            // The client-script export type is rejected up front because this endpoint only prints
            // on the server; the exception thrown here is caught below and becomes a 702 failure.
            if (PrintWork.EXP_TYPE.EXP_SCPT.getCode().equals(printWork.getExpType())) {
                throw new KDBizException(ResManager.loadKDString("该接口不支持通过客户端进行打印。",
                    "BosPrintServiceHelper_2", "bos-print-service", new Object[0]));
            }

            final PrtAttach prtAttach = BosPrintServiceHelper.execPrint(printWork);
            return CustomApiResult.success(prtAttach);
        } catch (final Exception e) {
            log.error(e);
            return CustomApiResult.fail("702", e.getMessage());
        }
    }

    /**
     * 下载打印附件
     * 
     * @param attachParam
     *            附件信息参数
     * @return OpenApiFile对象
     */
    @ApiPostMapping(value = "/downloadAttach", desc = "下载打印附件")
    public CustomApiResult<OpenApiFile> downloadAttach(
        @Valid @ApiRequestBody(value = "打印附件参数", required = true) final PrintAttachParam attachParam) {
        try {
            String taskId = attachParam.getTaskId();
            String attachId = attachParam.getAttachId();
            boolean isMobile = attachParam.isMobile();

            PrtTaskResult prtTaskResult = PrtTaskResultServiceHelper.getPrtResult(taskId);

            // An unknown task id yields a "not found" failure result rather than an exception.
            if (prtTaskResult == null) {
                return CustomApiResult.fail("702", ResManager.loadKDString("附件不存在，请检查", "PrintAction_2",
                    "bos-attachment", new Object[0]));
            }

            // The mobile flag from the request goes into the permission check; on denial the full
            // task result is logged as JSON before the failure is returned.
            boolean hasPermission = PrintPermissionUtil.checkPermission(isMobile, prtTaskResult);

            if (!hasPermission) {
                log.info("PrtTaskResult:" + SerializationUtils.toJsonString(prtTaskResult));
                return CustomApiResult.fail("702", ResManager.loadKDString("无访问权限!", "AttachmentAction_11",
                    "bos-webactions", new Object[0]));
            }

            List<PrtTaskResult.Attach> attachList = prtTaskResult.getAttach();
            PrtTaskResult.Attach paAttach = null;
            // The first attachment whose id matches the request is taken; a task with no
            // attachments, or with none matching, leaves paAttach null.
            for (PrtTaskResult.Attach attach : attachList) {
                if (StringUtils.equals(attachId, attach.getAttachId())) {
                    paAttach = attach;
                    break;
                }
            }

            if (paAttach == null) {
                return CustomApiResult.fail("702", ResManager.loadKDString("附件不存在，请检查", "PrintAction_2",
                    "bos-attachment", new Object[0]));
            }

            String filePath = paAttach.getFilePath();
            String fileName = paAttach.getFileName();

            boolean downloadAttach = attachParam.isDownloadAttach();
            // The content type comes from the file name's suffix unless the caller asked for a
            // forced download.
            String contentType = getFileContentType(fileName, downloadAttach);

            byte[] byteData;
            // The whole file is copied into memory in 2048-byte chunks before the response is
            // built, so memory use grows with file size; try-with-resources closes both streams
            // even when reading fails.
            try (ByteArrayOutputStream out = new ByteArrayOutputStream();) {
                try (InputStream inputStream =
                    PrintFileUtil.getFileInputStream(filePath, prtTaskResult.getDiskType());) {
                    IOUtils.copy(inputStream, out, 2048);
                    byteData = out.toByteArray();
                }
            }

            OpenApiFile openApiFile = new OpenApiFile(fileName, contentType, downloadAttach, byteData);
            return CustomApiResult.success(openApiFile);
        } catch (final Exception e) {
            log.error(e);
            return CustomApiResult.fail("702", e.getMessage());
        }
    }

    /**
     * Forced downloads always get application/octet-stream; otherwise the text after the last dot
     * picks the type, so "report.pdf" gives application/pdf. Matching is case-sensitive, so
     * "scan.PNG" falls to the default, and a name with no dot makes the whole name the suffix
     * (lastIndexOf gives -1, plus 1 is 0).
     */
    private String getFileContentType(String fileName, boolean downloadAttach) {
        if (downloadAttach) {
            return "application/octet-stream";
        }

        String suffix = fileName.substring(fileName.lastIndexOf('.') + 1);
        switch (suffix) {
            case "jpg":
            case "jpe":
            case "jpeg":
            case "jfif":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "bmp":
                return "image/bmp";
            case "pdf":
                return "application/pdf";
            default:
                return "application/octet-stream";
        }
    }
}
