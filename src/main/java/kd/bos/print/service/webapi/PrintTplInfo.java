/*
 * Carries a print template's id, name and number as a serializable model. Its fields are annotated
 * as open-API parameters with Chinese descriptions, and plain getters and setters expose them
 * without any checks.
 */
package kd.bos.print.service.webapi;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class PrintTplInfo implements Serializable {

	@ApiParam(value = "模板ID")
	private String id;

	@ApiParam(value = "模板名称")
	private String name;

	@ApiParam(value = "模板编码")
	private String number;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
