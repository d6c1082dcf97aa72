/*
 * Serializable API request model naming the print templates and target languages to process, with
 * both lists packed into comma-joined strings.
 */
package kd.bos.print.service.webapi;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class PrintMultiLangParam implements Serializable{
	
	/**
	 * Bean validation rejects null, empty or whitespace-only values; several ids are joined with
	 * ASCII commas, e.g. a,b.
	 */
	@ApiParam("打印模板ID，多个请使用英文逗号拼接")
	@NotBlank
	private String tplIds;
	/**
	 * As a primitive boolean it defaults to false when the caller omits it.
	 */
	@ApiParam("是否构建当前环境全部语言")
	private boolean allLang;
	@ApiParam("目标语言标识，多个请使用英文逗号拼接")
	private String langs;
	
	public String getTplIds() {
		return tplIds;
	}
	public void setTplIds(String tplIds) {
		this.tplIds = tplIds;
	}
	public String getLangs() {
		return langs;
	}
	public void setLangs(String langs) {
		this.langs = langs;
	}
	public boolean isAllLang() {
		return allLang;
	}
	public void setAllLang(boolean allLang) {
		this.allLang = allLang;
	}

}
