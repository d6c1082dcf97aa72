/*
 * Serves the open-API endpoints that a print client calls to report it is alive, download
 * resources, register or remove its printer, and poll and update its print tasks. Most handlers
 * pass their input to the one PrintClientService held by the controller object and return its
 * result. Any exception is logged and returned as a fail result with code "702" and the exception
 * message. downloadRc chooses where to read from by its type parameter: font data or attachment
 * storage, a template file in the temp file cache, a task script whose temp path is kept in a
 * distributed cache region, or otherwise an attachment image.
 */
package kd.bos.print.service.webapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.print.core.ctrl.common.util.StreamUtil;
import kd.bos.print.service.provider.AttachmentServiceProvider;
import kd.bos.print.service.provider.ClientScptServiceProvider;
import kd.bos.print.service.util.PrintClientUtil;
import kd.bos.print.service.webapi.service.PrintClientService;

/**
 * 打印客户端
 */
@ApiController(value = "bos", desc = "打印客户端服务API")
@ApiMapping("/kdprint/client")
public class PrintClientControler {
	private Log log = LogFactory.getLog(PrintClientControler.class);
	/**
	 * Shared by the printer, task and font handlers of this controller object.
	 */
	private PrintClientService clientService = new PrintClientService();

	/**
	 * Resolved on each call. The scpt branch of downloadRc reads a task's temp file path from this
	 * region by task key and sequence.
	 */
	private DistributeSessionlessCache getDistributeSessionlessCache() {
		DistributeSessionlessCache distributeSessionlessCache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("CachePrtRegion", new DistributeCacheHAPolicy(true, true));
		return distributeSessionlessCache;
	}

	@ApiGetMapping(value = "/touchServer", desc = "客户端访问服务")
	public CustomApiResult<String> touchServer(
			@NotNull @ApiParam(value = "服务编码", required = true) String serviceNumber) {
		// The heartbeat is recorded with the caller's global session ID from the request context,
		// not only with the service number the client sends.
		String globalSessionId = RequestContext.get().getGlobalSessionId();
		PrintClientUtil.doHeartBeat(globalSessionId, serviceNumber);
		return CustomApiResult.success("success");
	}
	
	

	/**
	 * Returns code 602 when a font record or a script path cannot be found. Every other failure,
	 * including malformed keys, reaches the catch block and returns 702.
	 */
	@ApiGetMapping(value = "/downloadRc", desc = "下载打印文件资源")
	public CustomApiResult<OpenApiFile> downloadRc(@ApiParam(value="资源文件标识", required=true) String rcKey, @ApiParam(value="资源文件类型")String type) {
		try {
			if("font".equals(type)) {
				Map<String, Object> fontInfo = clientService.getFontInfo(rcKey);
				// A null rcId means no font record matched rcKey.
				if(fontInfo.get("rcId") == null)
					return CustomApiResult.fail("602","File Not Exist");
				Object data = fontInfo.get("data");
				String url = String.valueOf(fontInfo.get("url"));
				String fileName = String.valueOf(fontInfo.get("fileName"));
				// When the font info has no inline bytes, the font is read in full from attachment
				// file storage at the recorded url, in 1024-byte chunks.
				if(data == null) {
					try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url)) {
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						StreamUtil.copy(inputStream, outputStream, 1024);
						data = outputStream.toByteArray();
						outputStream.close();
					}
				}
				// Inline data is cast to a byte array; any other type throws ClassCastException,
				// which returns as 702.
				OpenApiFile result = new OpenApiFile(fileName, "application/octet-stream", true, (byte[]) data);
				return CustomApiResult.success(result);
			} else if("tpl".equals(type)) {
				// Template keys arrive Base64-encoded over UTF-8. The decoded text X becomes the
				// query part of "tempfile/download.do?X", which is the key used for both the read
				// and the removal.
				rcKey = new String(Base64.getDecoder().decode(rcKey.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
				TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				String url = "tempfile/download.do?" + rcKey;
				try (InputStream inputStream = tempFileCache.getInputStream(url)) {
					StreamUtil.copy(inputStream, outputStream, 1024);
				}
				OpenApiFile result = new OpenApiFile("tpl.png", "application/json", true, outputStream.toByteArray());
				// The removal comes only after the bytes are copied into memory, because the
				// response is built from that copy and not from the cache entry.
				tempFileCache.remove(url);
				return CustomApiResult.success(result);
			} else if("scpt".equals(type)) {
				// Script keys have the form taskId_seq; for example "t1_3" gives taskId "t1" and
				// seq "3". A key with no underscore makes arr[1] throw, which returns 702. Parts
				// after a second underscore are ignored.
				String[] arr=rcKey.split("_");
				String taskId = arr[0];
				String seq = arr[1];
				
				String taskKey = ClientScptServiceProvider.getTaskKey(taskId);
				// The task key from ClientScptServiceProvider and the sequence together find the
				// stored temp file path. A blank or missing entry gives 602.
				String filePath = (String)getDistributeSessionlessCache().get(taskKey, seq);
				if(StringUtils.isBlank(filePath))
					return CustomApiResult.fail("602","File Not Exist");
				
				TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				String url = "tempfile/download.do?" + filePath;
				try (InputStream inputStream = tempFileCache.getInputStream(url)) {
					StreamUtil.copy(inputStream, outputStream, 1024);
				}

				byte[] oriByte = outputStream.toByteArray();
				// The file is named after the sequence, so seq "3" downloads as "3.tpl". Unlike
				// the tpl branch, this branch leaves the temp file in the cache.
				OpenApiFile result = new OpenApiFile(seq+".tpl", "application/json", true, oriByte);
	            return CustomApiResult.success(result);
	            
			}

			// Any other type, including none, is treated as an image key. The download is named
			// rcKey plus ".png".
			byte[] image = AttachmentServiceProvider.getProvider().getImage(rcKey);
			String fileName = rcKey + ".png";
			OpenApiFile result = new OpenApiFile(fileName, "image", true, image);
			return CustomApiResult.success(result);
		} catch (Exception e) {
			log.error(e);
			return CustomApiResult.fail("702", e.getMessage());
		}
	}


	@ApiPostMapping(value = "/addPrinter", desc = "添加打印机")
	public CustomApiResult<String> addPrinter(
			@Valid @ApiRequestBody(value = "打印机参数信息", required = true) ClientPrinterParam printerParam) {
		try {
			boolean success = clientService.addPrinter(printerParam);
			// A false result from the service and a thrown exception both give code 702. Only the
			// false case returns the localized failure text.
			if (success) {
				return CustomApiResult.success(ResManager.loadKDString("添加成功。", "PrintClientController_0", "bos-print-service", new Object[0]));
			}
			
			return CustomApiResult.fail("702", ResManager.loadKDString("添加失败。", "PrintClientController_1", "bos-print-service", new Object[0]));
		} catch (Exception e) {
			log.error(e);
			return CustomApiResult.fail("702", e.getMessage());
		}
	}

	@ApiPostMapping(value = "/delPrinter", desc = "删除打印机")
	public CustomApiResult<String> delPrinter(
			@Valid @ApiRequestBody(value = "删除打印机信息", required = true) DelPrinterParam printerParam) {
		try {
			// Success is reported whenever delPrinter returns without throwing.
			clientService.delPrinter(printerParam);
			return CustomApiResult.success(ResManager.loadKDString("删除成功。", "PrintClientController_2", "bos-print-service", new Object[0]));
		} catch (Exception e) {
			log.error(e);
			return CustomApiResult.fail("702", e.getMessage());
		}
	}

	@ApiPostMapping(value = "/queryPrinter", desc = "查询打印机")
	public CustomApiResult<@ApiResponseBody("返回打印机信息") ClientPrinterParam> queryPrinter(
			@NotNull @ApiParam(value = "服务编码", required = true) String serviceNumber) {
		try {
			ClientPrinterParam clientPrinterParam = clientService.queryPrinter(serviceNumber);
			return CustomApiResult.success(clientPrinterParam);
		} catch (Exception e) {
			log.error(e);
			return CustomApiResult.fail("702", e.getMessage());
		}
	}

	@ApiPostMapping(value = "/queryTask", desc = "查询打印任务")
	public CustomApiResult<@ApiResponseBody("返回打印机任务信息") ClientPrintTask> queryTask(
			@NotNull @ApiParam(value = "服务编码", required = true) String serviceNumber) {
		try {
			// Returns the client task that the service finds for the service number.
			ClientPrintTask clientTask = clientService.queryTask(serviceNumber);
			return CustomApiResult.success(clientTask);
		} catch (Exception e) {
			log.error(e);
			return CustomApiResult.fail("702", e.getMessage());
		}

	}

	@ApiPostMapping(value = "/updateTaskStatus", desc = "更新打印状态")
	public CustomApiResult<String> updateTaskStatus(
			@NotNull@ApiParam(value = "服务编码", required = true) String taskId,
			@NotNull@ApiParam(value = "服务编码", required = true) boolean status) {
		try {
			// Hands the task ID and the boolean status to the service, and reports "success" when
			// no exception is thrown.
			clientService.updateTask(taskId, status);
			return CustomApiResult.success("success");
		} catch (Exception e) {
			log.error(e);
			return CustomApiResult.fail("702", e.getMessage());

		}
	}

}
