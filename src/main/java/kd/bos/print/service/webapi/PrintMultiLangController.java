/*
 * Serves the endpoints that list print templates for an application and that load, apply and build
 * multi-language data for them. Each handler creates a new PrintMultiLangService for its call. The
 * two query endpoints log any exception and still return success with an empty map. The other
 * endpoints return fail code "702" with the exception message.
 */
package kd.bos.print.service.webapi;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.print.param.PrintDeployFile;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.print.service.webapi.service.PrintMultiLangService;
import kd.bos.service.metadata.util.GzipUtils;

/**
 * 打印模板多语言服务API
 */
@ApiController(value = "bos", desc = "打印模板多语言服务API")
@ApiMapping("/kdprint/lang")
public class PrintMultiLangController {
	
	private static final Log log = LogFactory.getLog(PrintMultiLangController.class);
	
	/**
	 * The result maps each form ID to its template infos. Because an error also returns an empty
	 * map, a caller cannot tell a failure from an application with no templates.
	 */
	@ApiPostMapping("/queryTplIds")
	public CustomApiResult<Map<String, List<PrintTplInfo>>> queryTplIds(@ApiParam("应用ID") String appId){
		try {
			PrintMultiLangService service = new PrintMultiLangService();
			Map<String,List<PrintTplInfo>> formId2TplIdMap = service.queryTplIds(appId);
			return CustomApiResult.success(formId2TplIdMap);
		} catch (Exception e) {
			log.error(e);
			return CustomApiResult.success(Collections.emptyMap());
		}
	}
	
	/**
	 * Calls the same service method as queryTplIds, adding the source language.
	 */
	@ApiPostMapping("/queryTplInfo")
	public CustomApiResult<Map<String, List<PrintTplInfo>>> queryTplInfo(@ApiParam("应用ID")String appId, @ApiParam("语言")String srcLang){
		try {
			PrintMultiLangService service = new PrintMultiLangService();
			Map<String,List<PrintTplInfo>> formId2TplIdMap = service.queryTplIds(appId, srcLang);
			return CustomApiResult.success(formId2TplIdMap);
		} catch (Exception e) {
			log.error(e);
			return CustomApiResult.success(Collections.emptyMap());
		}
	}
	
	/**
	 * The parameter is checked by bean validation before the service loads the data.
	 */
	@ApiPostMapping("/loadMultiLangData")
	public CustomApiResult<PrintMultiLangData> loadMultiLangData(@Valid @ApiRequestBody(value = "打印多语言参数", required = true) PrintMultiLangParam param){
		try {
			PrintMultiLangService service = new PrintMultiLangService();
			PrintMultiLangData multiLangData = service.loadMultiLangData(param);
			return CustomApiResult.success(multiLangData);
		} catch (Exception e) {
			log.error(e);
			return CustomApiResult.fail("702", e.getMessage());
		}
	}
	
	@ApiPostMapping("/applyMultiLangData")
	public CustomApiResult<String> applyMultiLangData(@ApiParam(value = "Gzip多语言数据", required = true) String gzipData){
		try {
			PrintMultiLangService service = new PrintMultiLangService();
			// The payload is gzip data that decompresses as UTF-8 text. The order is required
			// because the JSON is deserialized only after decompression. A payload that fails
			// either step throws and returns as 702.
			String decompress = GzipUtils.uncompress(gzipData, "utf-8");
			PrintMultiLangData param = SerializationUtils.fromJsonString(decompress, PrintMultiLangData.class);
			service.applyMultiLangData(param);
		} catch (Exception e) {
			log.error(e);
			return CustomApiResult.fail("702", e.getMessage());
		}
		// Reached only when the try block completes, because the catch block returns first.
		return CustomApiResult.success("success");
	}
	@ApiPostMapping("/buildMultiLangFile")
	public CustomApiResult<List<PrintDeployFile>> buildMultiLangFile(@Valid @ApiRequestBody(value = "打印多语言参数", required = true) PrintMultiLangParam param){
		try {
			PrintMultiLangService service = new PrintMultiLangService();
			// Returns the list of deploy files the service builds for the validated parameter.
			List<PrintDeployFile> deployFiles = service.getMultiLangFile(param);
			return CustomApiResult.success(deployFiles);
		} catch (Exception e) {
			log.error(e);
			return CustomApiResult.fail("702", e.getMessage());
		}
	}

}
