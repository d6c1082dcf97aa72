/*
 * Holds the request parameters for fetching a print task's attachment through the open API: the
 * task and attachment IDs must be non-blank under bean validation, while the mobile and download
 * flags are primitives that default to false when unset.
 */
package kd.bos.print.service.webapi;

import javax.validation.constraints.NotBlank;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class PrintAttachParam {

	// 打印任务ID
	@NotBlank
	@ApiParam(value = "打印任务ID")
	private String taskId;

	// 附件id
	@NotBlank
	@ApiParam(value = "附件ID")
	private String attachId;

	// 手机参数，默认false
	private boolean isMobile;

	// 是否强制下载,默认false
	@ApiParam(value = "是否下载")
	private boolean downloadAttach;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public boolean isMobile() {
		return isMobile;
	}

	/**
	 * The bean property is named mobile, from the isMobile/setMobile pair, so accessor-based
	 * binding uses that name rather than the field name.
	 */
	public void setMobile(boolean mobile) {
		isMobile = mobile;
	}

	public boolean isDownloadAttach() {
		return downloadAttach;
	}

	public void setDownloadAttach(boolean downloadAttach) {
		this.downloadAttach = downloadAttach;
	}
}
