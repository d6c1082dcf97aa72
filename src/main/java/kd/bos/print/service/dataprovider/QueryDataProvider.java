/*
 * Builds the print data rows for one print data source, with plugin events around the load.
 * getData first fires a before-load event that can cancel loading and return its own rows. It then
 * sends form sources to queryData, custom sources to a CustomDataProvider, and approval-line and
 * approval-activity sources to WorkflowDataProvider. Last, it fires an after-load event whose rows
 * become the result. queryData stores the main entity type on the instance, gathers the header and
 * entry fields, queries the records, converts each one through PrintDataHelper and adds attachment
 * names as text fields.
 */
package kd.bos.print.service.dataprovider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;

/**
 * 基础单据查询数据提供类
 *
 */
public class QueryDataProvider extends BaseDataProvider
{
	/**
	 * 主实体数据加载帮助类
	 */
	private PrintDataHelper dataHelper = new PrintDataHelper();
	
	/**
	 * 获取打印数据
	 * 
	 * @param dataSource 打印数据源
	 * @return 打印数据集合
	 */
	@Override
	public List<DataRowSet> getData(PrtDataSource dataSource) {

		// Any source type not matched below keeps this empty list, which is still passed through
		// the after-load event.
		List<DataRowSet> rowSetList = Collections.emptyList();
		
		// 加载前事件
		PrintPluginProxy pluginProxy = this.getPluginProxy();
		if (pluginProxy != null) {
			
			BeforeLoadDataEvent evt = new BeforeLoadDataEvent(dataSource, rowSetList);
			pluginProxy.fireBeforeLoadData(evt);
			// A cancelled load returns the plugin's rows at once, and the after-load event is then
			// not fired.
			if (evt.isCancleLoadData()) {
				return evt.getDataRowSets();
			}
		}
		
		DsType dsType = dataSource.getDsType();

		// 查询基础单据或表单对应的数据
		if (dsType == DsType.MAIN || dsType == DsType.REF)
		{
			FormDataSource formDataSource = (FormDataSource)dataSource;
			MainEntityType mainEntityType = formDataSource.getMainEntityType();
			// Form sources whose main type is neither bill nor basedata yield no rows.
			if (mainEntityType instanceof BillEntityType
				|| mainEntityType instanceof BasedataEntityType)
				rowSetList = queryData(formDataSource);
			else
				rowSetList = Collections.emptyList();
		}

		// 查询自定义数据源数据
		else if (dsType == DsType.CUSTOM)
		{
			CustomDataProvider dataProvider = new CustomDataProvider();
			// Hands this provider's plugin proxy on to the custom provider.
			dataProvider.setPluginProxy(this.getPluginProxy());
			rowSetList = dataProvider.getData(dataSource);
		}
		
		// 查询审批流数据
		else if(dsType == DsType.APPROVELINE) {
			rowSetList = WorkflowDataProvider.getWorkflowApproveLine((WorkflowDataSource)dataSource);
		}
		
		// 查询审批节点的批注
		else if(dsType == DsType.APPROVEACTIVITY){
			rowSetList = WorkflowDataProvider.getWorkflowApproveActivity((WorkflowDataSource)dataSource);
		}

		// 加载完成事件
		if (pluginProxy != null) {

			// The event's row sets replace the result, so a plugin can rewrite or swap the list.
			AfterLoadDataEvent evt = new AfterLoadDataEvent(dataSource, rowSetList);
			pluginProxy.fireAfterLoadData(evt);
			rowSetList = evt.getDataRowSets();
		}
		return rowSetList;
	}
	
	/**
	 * 获取实体对象
	 * 
	 * @param dsName 数据源名称
	 * @return EntityType 实体对象
	 */
	private EntityType getEntityType(String dsName) {
		
		Map<String, EntityType> allEntities = this.getMainEntityType().getAllEntities();
		// Keeps only the text after the last dot: "bill.entryentity" gives "entryentity", and a
		// name with no dot is used whole because lastIndexOf returns -1. It reads the type stored
		// by queryData, so it must not run before that call.
		String dsKey = dsName.substring(dsName.lastIndexOf('.') + 1);
		return allEntities.get(dsKey);
	}
	
	/**
	 * 查询数据
	 * 
	 * @param dataSource 基础单据数据源
	 * @return 打印数据集合
	 */
	private List<DataRowSet> queryData(FormDataSource dataSource) 
	{
		MainEntityType mainEntityType = dataSource.getMainEntityType();
		// Must come before getEntityType and the extendFields calls, which read the stored main
		// type.
		this.setMainEntityType(mainEntityType);
		if(!(mainEntityType instanceof BillEntityType) && !(mainEntityType instanceof  BasedataEntityType))
			return Collections.emptyList();

		dataHelper.init(mainEntityType);
		
		String formId = dataSource.getFormId();

		//查询字段,这里需要主表的id字段
		Set<String> useFields = new HashSet<String>();
		//查询单据的字段数据
		List<String> queryField = dataSource.getQueryField();
		// The header id is always selected, because the attachment lookup and matching below use
		// each record's primary key.
		queryField.add("id");
		//扩展相关联的字段
		Set<String> useFieldSets = PrintDataHelper.extendFields(new HashSet<String>(queryField), this.getMainEntityType(), this.getMainEntityType());
		useFields.addAll(useFieldSets);
		
		//排序
		List sortList = new ArrayList();
		// Rows come back in descending id order.
		sortList.add("id desc");
		//查附件字段需要获取id字段，因此提前收集
		List<PrtDataSource> childrenDs = dataSource.getChildrenDs();
		// UI层传过来的附件数据源
		Set<String> attachKeys = new HashSet<>(16);
		// 遍历所有的子数据源
		for (PrtDataSource childDs : childrenDs)
		{
			// 附件子数据源
			if (DsType.ATTACH == childDs.getDsType())
			{
				// Attachment fields are not added to the query; they are kept as keys and filled
				// in after the query.
				attachKeys.addAll(childDs.getQueryField());
				continue;
			}
			EntityType entityType = getEntityType(childDs.getDsName());
			//只处理分录
			if(entityType instanceof EntryType){
				queryField = childDs.getQueryField();
				queryField.add("id");
				//存在序号字段时一并查询
				if(entityType.getProperty("seq")!=null){
					queryField.add("seq");
				}
				//扩展分录相关联的字段
				useFieldSets = PrintDataHelper.extendFields(new HashSet<String>(queryField), this.getMainEntityType(), entityType);
				useFields.addAll(useFieldSets);
			}
		}
		
		ORM orm = ORM.create();
		List<QFilter> qFilters =new ArrayList<QFilter>();
		QFilter qFilter = dataSource.getQFilter();
		// Without a base QFilter nothing is queried and an empty list is returned, even when a
		// filter condition exists.
		if(qFilter!=null){
			qFilters.add(qFilter);
			FilterCondition filterCondition = dataSource.getFilterCondition();
			if(filterCondition!=null){
				// The filter condition is turned into a second QFilter on the main entity, and
				// both filters are applied together.
				FilterBuilder filterBuilder = new FilterBuilder(this.getMainEntityType(),filterCondition, true);
				filterBuilder.buildFilter(true);
				QFilter filter = filterBuilder.getQFilter();
				if(filter!=null){
					qFilters.add(filter);
				}
			}
			QFilter[] filters = qFilters.toArray(new QFilter[0]);
			// The field names are joined with commas, and at most 500 records are returned.
			DynamicObjectCollection datas = orm.query(formId, useFields.stream().collect(Collectors.joining(",")), filters, StringUtils.join(sortList.toArray(),","), 500);//默认查询500条数据
			if(datas==null || datas.isEmpty())
				return Collections.emptyList();
			//获取主表标识
			List<String> ids = datas.stream().map(item->{
				return String.valueOf(item.getPkValue());
			}).collect(Collectors.toList());
			//获取所有的附件信息
			Map<String, Map<String, List<String>>> dataMap = new HashMap<>();
			if(!attachKeys.isEmpty()){
				// The result maps each record id string to a map of attachment key to attachment
				// names.
				dataMap = AttachDataProvider.getAttachPanelObjs(dataSource, ids, attachKeys);
			}
			List<DataRowSet> rowSetList = new ArrayList<>(10);
			//业务数据进行打印模板数据映射
			for (DynamicObject dyObj : datas)
			{
				DataRowSet rowSet = dataHelper.toDataRowSet(dyObj, dataSource);
				//填充附件信息
				if(!dataMap.isEmpty()){
					String pk = String.valueOf(dyObj.getPkValue());
					Map<String, List<String>> data = dataMap.get(pk);
					if(data!=null && !data.isEmpty()){
						for (String attachKey : attachKeys) {
							// 控件内容附件不存在
							if(!data.containsKey(attachKey)){
								continue;
							}
							// Several names are joined into one text field with newlines:
							// ["a.pdf","b.png"] becomes "a.pdf\nb.png".
							String attachName = StringUtils.join(data.get(attachKey).toArray(), "\n");
							rowSet.put(attachKey, new TextField(attachName));
						}
					}
				}
				rowSetList.add(rowSet);
			}
			return rowSetList;
		}
		return Collections.emptyList();
	}
}
