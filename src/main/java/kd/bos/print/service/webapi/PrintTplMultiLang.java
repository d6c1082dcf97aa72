/*
 * A serializable request model that carries one print template ID and its map of locale texts.
 * Validation requires a non-blank ID and a non-null map.
 */
package kd.bos.print.service.webapi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class PrintTplMultiLang implements Serializable {
	
	@ApiParam("打印模板ID")
	@NotBlank
	private String tplId;
	@ApiParam(value="Map<String,String>", message = "多语言信息")
	@NotNull
	private Map<String,String> localeInfos = new HashMap<>(8);
	
	public String getTplId() {
		return tplId;
	}
	public void setTplId(String tplId) {
		this.tplId = tplId;
	}
	public Map<String, String> getLocaleInfos() {
		return localeInfos;
	}
	public void setLocaleInfos(Map<String, String> localeInfos) {
		this.localeInfos = localeInfos;
	}


}
