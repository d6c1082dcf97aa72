/*
 * Serializable API model carrying a list of per-template language entries, exposed through a plain
 * getter and setter.
 */
package kd.bos.print.service.webapi;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class PrintMultiLangData implements Serializable {
	
	/**
	 * Bean validation rejects a null list, but an empty list still passes.
	 */
	@NotNull
	@ApiParam(value="List<PrintTplLang>", message = "打印模板多语言信息")
	private List<PrintTplMultiLang> tplLangs;

	public List<PrintTplMultiLang> getTplLangs() {
		return tplLangs;
	}

	public void setTplLangs(List<PrintTplMultiLang> tplLangs) {
		this.tplLangs = tplLangs;
	}
	
	

}
