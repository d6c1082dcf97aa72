/*
 * Fetches approval comments from the workflow service and turns them into print rows.
 * getWorkflowApproveLine reads its options from the data source's workflow params, falling back to
 * defaults, passes them to getPrintCommentWithParam, and maps each returned node to its own row.
 * getWorkflowApproveActivity requests the comments of a single type and merges all of them into
 * one row, with each key prefixed by its bizIdentifyKey. Both methods return an empty list when
 * the business key is blank, and an empty or partial list when the service throws, because the
 * exception is logged rather than rethrown. Signature values become image fields and every other
 * value becomes a text field.
 */
package kd.bos.print.service.dataprovider;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

/**
 * 审批流数据提供类
 *
 */
public class WorkflowDataProvider
{
	
	/**
	 * 日志
	 */
	private static final Log log = LogFactory.getLog(WorkflowDataProvider.class);

	/**
	 * 审批过程中含历史审批意见常量
	 */
	private static final String WITH_HISTORY = "withHistory";

	/**
	 * 审批过程中含历史审批意见及流程图节点常量
	 */
	private static final String ALL_CONTAIN_HI_COMMENT = "allContainHiComment";

	/**
	 * 签章
	 */
	private static String SIGN = "signature";

	/**
	 * 获取审批流数据
	 *
	 * @param dataSource 打印数据源
	 * @return 打印数据集
	 */
	static List<DataRowSet> getWorkflowApproveLine(WorkflowDataSource dataSource)
	{
		// A blank key returns Collections.emptyList(), which is immutable, unlike the ArrayList
		// returned on every other path.
		String businessKey = dataSource.getBusinessKey();
		if (StringUtils.isBlank(businessKey)) {
			return Collections.emptyList();
		}
		List<DataRowSet> dataRowSets;
		// Because printScope defaults to empty, only an explicit "withHistory" value changes the
		// line type.
		String printScope = "";
		//审批过程字段
		String approveLineType = "all";
		//审批流程节点排序（流程图，按提交时间排序）
		String approveLineSort = "default";
		//是否包含当前足迹
		boolean includeUserNode = false;
		//是否包含签章
		boolean includeImage = true;
		//子流程
		boolean includeCall = false;
		Map<String, Object> wfParams = dataSource.getWorkFlowParams();
		if (wfParams != null && !wfParams.isEmpty()) {
			Object printScopeObj = wfParams.get("printScope");
			Object approveLineTypeObj = wfParams.get("approveLineType");
			Object approveLineSortObj = wfParams.get("approveLineSort");
			Object includeUserNodeObj = wfParams.get("includeUserNode");
			Object includeImgObj = wfParams.get("includeImg");
			Object includeCallObj = wfParams.get("includeCall");
			// Missing or blank string options keep their defaults. The boolean options go through
			// String.valueOf, so any value other than a case-insensitive "true" becomes false.
			if(StringUtils.isNotBlank(printScopeObj)) {
				printScope = printScopeObj.toString();
			}
			if(StringUtils.isNotBlank(approveLineTypeObj)) {
				approveLineType = approveLineTypeObj.toString();
			}
			if(StringUtils.isNotBlank(approveLineSortObj)) {
				approveLineSort = approveLineSortObj.toString();
			}
			if(includeUserNodeObj != null) {
				includeUserNode = Boolean.parseBoolean(String.valueOf(includeUserNodeObj));
			}
			if(includeImgObj != null) {
				includeImage = Boolean.parseBoolean(String.valueOf(includeImgObj));
			}
			if(includeCallObj != null) {
				includeCall = Boolean.parseBoolean(String.valueOf(includeCallObj));
			}
		}

		// withHistory overrides any approveLineType given in the params.
		if(WITH_HISTORY.equals(printScope)) {
			approveLineType = ALL_CONTAIN_HI_COMMENT;
		}
		try {
			//二次封装为print语义
			Map<String, Object> printParam = new HashMap<>(3);
			printParam.put("order", approveLineSort);
			printParam.put("includeUserTask", includeUserNode);
			printParam.put("includeSSCImageUpload", includeImage);
			printParam.put("includeCallActivity", includeCall);
			printParam.put("entityNumber", dataSource.getFormId());
			// 记录请求参数，用于日志
			StringBuilder requestParams = new StringBuilder();
			// requestParams is used only in the info log that follows the service call.
			requestParams.append(ResManager.loadKDString("请求参数：【businessKey:", "WorkflowDataProvider_0", "bos-print-service",
							new Object[0]))
					.append(businessKey).append(",approveLineType:").append(approveLineType).append(",printParam:")
					.append(JSON.toJSONString(printParam)).append('】');
			//审批意见列表
			Collection<Map<String,String>> wfDatas = getWFService().getPrintCommentWithParam(businessKey, approveLineType, printParam);
			//如果返回为空，不用处理 直接返回
			if(wfDatas != null) {
				// A null result gives an empty list; otherwise each returned map becomes one row,
				// in the order it was returned.
				dataRowSets = lineNodesToDataRowSets(wfDatas);
			}else{
				dataRowSets = new ArrayList<>();
			}
			log.info("新打印获取审批路线数据："+requestParams+"---返回结果:"+(wfDatas==null?"空":JSON.toJSONString(wfDatas)));
		}catch (Exception e) {
			dataRowSets = new ArrayList<>();
			// Failures are logged as a warning and an empty list is returned, so the caller gets
			// no approval rows instead of an exception.
			log.warn("新打印：获取审批线路出错, businessKey:" + businessKey, e);
		}
		return dataRowSets;
	}

	/**
	 * 获取审批节点
	 * @param dataSource  数据源
	 * @return  打印数据集
	 */
	static List<DataRowSet> getWorkflowApproveActivity(WorkflowDataSource dataSource)
	{
		String businessKey = dataSource.getBusinessKey();
		if (StringUtils.isBlank(businessKey)) {
			return Collections.emptyList();
		}
		List<DataRowSet> dataRowSets = new ArrayList<>();
		try{
			// The default type is used unless singleactivity is present and non-blank.
			String type = "lastedConsent";
			Map<String, Object> wfParams = dataSource.getWorkFlowParams();
			if (wfParams != null && !wfParams.isEmpty() && StringUtils.isNotBlank(wfParams.get("singleactivity"))) {
				type = wfParams.get("singleactivity").toString();
			}
			Collection<Map<String, String>> wfDatas = getWFService().getCommentForPrintByType(businessKey, type);
			// Only a non-empty result adds a row, so the returned list holds zero or one row.
			if(wfDatas != null && wfDatas.size()>0) {
				dataRowSets.add(activeNodesToRowSet(wfDatas));
			}
			log.info("新打印：获取审批节点结果为：" + ((wfDatas==null || wfDatas.isEmpty())?("空"):(wfDatas)));
		} catch (Exception e) {
			log.error("新打印：获取审批线路出错, businessKey:" + businessKey, e);
		}
		return dataRowSets;
	}

	/**
	 * 转为审批节点数据集
	 *
	 * @param wfDatas 审批节点数据
	 * @return 审批节点数据集
	 */
	private static DataRowSet activeNodesToRowSet(Collection<Map<String, String>> wfDatas) {
		// Each key is prefixed with the map's bizIdentifyKey, so "remarks" under
		// consentcommententry becomes "consentcommententry.remarks". A missing bizIdentifyKey
		// gives the prefix "null.", and the bizIdentifyKey entry is itself stored under its
		// prefixed name.
		DataRowSet rowSet = new DataRowSet();
		String bizKey,fieldKey,value;
		//[{bizIdentifyKey=consentcommententry, userFormatter=test11, resultname=同意, purefilecernpname=签章, remarks=批注信息1, departmentname=组织单位2},
		// {bizIdentifyKey=consentcommententry, userFormatter=test12, resultname=同意, remarks=批注信息2, departmentname=组织单位2},
		// {bizIdentifyKey=disagreementcommententry, userFormatter=test22, remarks=批注信息3, departmentname=组织单位2}]

		Field oldField;
		String newValue;
		//同一字段多次出现时用换行拼接
		for (Iterator<Map<String, String>> it = wfDatas.iterator(); it.hasNext(); ) {
			Map<String,String> activity = it.next();
			bizKey = activity.get("bizIdentifyKey");
			for(Map.Entry<String, String> entry: activity.entrySet()){
				fieldKey = bizKey+"."+entry.getKey();
				//同意
				if(fieldKey.contains("resultname")){
					// Any key containing the lower-case "resultname" is set to the localized agree
					// text whatever its value is. contains is case-sensitive, so "resultName" is
					// not caught by this check.
					rowSet.put(fieldKey, new TextField(ResManager.loadKDString("同意", "WorkflowDataProvider_1", "bos-print-service", new Object[0])));
					continue;
				}
				//签章情况
				if(fieldKey.contains(SIGN)) {
					value = entry.getValue();
					if(StringUtils.isBlank(value)){//空的情况需要处理
						value= "";
					}
					// For signature keys, a later node overwrites an earlier one, and a blank
					// value is stored as an empty string.
					rowSet.put(fieldKey, new ImageField(value));
					continue;
				}
				//获取旧数据，存在的数据进行读取，否则数据进行设置
				oldField = rowSet.getField(fieldKey);
				// The first value, or a value replacing a blank text, is stored as is. A key in
				// the list below gets later values joined with a newline, so "a" then "b" gives
				// "a\nb". For any other key, the first non-blank value is kept and later values
				// are dropped.
				if((oldField instanceof NullField) || ((oldField instanceof TextField) && StringUtils.isBlank(oldField.getValue()))) {
					rowSet.put(fieldKey, new TextField(entry.getValue()));
					continue;
				}else if(fieldKey.contains("assignee") || fieldKey.contains("message") || fieldKey.contains("usernameformatter") ||
						 fieldKey.contains("activityName") || fieldKey.contains("userNameFormatter") || fieldKey.contains("time") ||
						 fieldKey.contains("resultName")) {
					//已有值时换行追加
					newValue = oldField.getValue() + "\n" + entry.getValue();
					rowSet.put(fieldKey, new TextField(newValue));
					continue;
				}
			}
		}
		return rowSet;
	}

	/**
	 * 转为审批流节点数据集合数据集
	 *
	 * @param wfDatas 审批路线数据
	 * @return 每个节点一行的数据集合
	 */
	private static List<DataRowSet> lineNodesToDataRowSets(Collection<Map<String, String>> wfDatas) {
		// Blank values are stored as empty strings, so every key in a node appears in that node's
		// row.
		List<DataRowSet> dataRowSets = new ArrayList<DataRowSet>(10);
		String key, value;
		for (Map<String,String> wfData : wfDatas) {
			DataRowSet rowSet = new DataRowSet();
			for(Map.Entry<String, String> entry: wfData.entrySet()){
				key = entry.getKey();
				value = entry.getValue();
				if(StringUtils.isBlank(value)){//空的情况需要处理
					value= "";
				}
				// Only the exact key "signature" becomes an image field here.
				if(SIGN.equals(key)) {
					rowSet.put(key, new ImageField(value));
					continue;
				}
				rowSet.put(key, new TextField(value));
			}
			dataRowSets.add(rowSet);
		}
		return dataRowSets;
	}

	/**
	 * 获取流程服务
	 *
	 * @return 流程服务
	 */
	private static IWorkflowService getWFService() {
		// The service is looked up again on each call instead of being cached.
		return ServiceFactory.getService(IWorkflowService.class);
	}
}
