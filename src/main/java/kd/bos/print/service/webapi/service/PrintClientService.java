/*
 * Registers print-client services and their printers, lists them back, and tracks the print tasks
 * those clients run. addPrinter checks the cloud-print license and upserts the service record
 * through registerNewServiceByNumber. Under a lock per service number, it then merges the incoming
 * printers with the stored ones by printer address and saves them all with the save operation.
 * delPrinter deletes printers by address in a new transaction, and queryPrinter returns the
 * printers of a service together with those of records whose parent is that service. queryTask,
 * clearTask and updateTask work on print-result records, and getFontInfo reads a font row plus its
 * resource row with plain SQL.
 */
package kd.bos.print.service.webapi.service;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.print.param.PrintInfoParam;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.utils.PrintOpLogMsgEnum;
import kd.bos.print.business.utils.PrintOpLogUtils;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.service.util.PrintClientUtil;
import kd.bos.print.service.webapi.ClientPrintTask;
import kd.bos.print.service.webapi.ClientPrinterParam;
import kd.bos.print.service.webapi.DelPrinterParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.tenant.TenantInfo;
import kd.bos.web.DispatchServiceHelper;

public class PrintClientService {

	private static Log log = LogFactory.getLog(PrintClientService.class);

	private static final String ACCOUNTID = "accountid";
	private static final String MODIFYTIME = "modifytime";
	private static final String ENABLE = "enable";
	private static final String CREATETIME = "createtime";
	private static final String STATUS = "status";
	private static final String NUMBER = "number";
	private static final String PRINTER_ADDRESS = "printeraddress";
	private static final String NAME = "name";
	private static final String CTRL_STRATEGY = "ctrlstrategy";


	/**
	 * Weak interner that turns equal service-number strings into one shared instance. addPrinter
	 * synchronizes on that instance, so calls for the same number run one at a time within this
	 * JVM, while numbers no longer in use can still be garbage collected.
	 */
	private static final Interner<String> interner = Interners.newWeakInterner();
	
	public PrintClientService() {
	}
	
	/**
	 * Distributed cache region read by updateTask, which looks up and then removes the
	 * "cPrintInfo" + taskId entry.
	 */
	private DistributeSessionlessCache getDistributeCache() {
		return AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion");
	}

	public boolean addPrinter(ClientPrinterParam param) {
		// 云打印相关license检查
		LicenseCheckResult licenseCheckResult = PrintClientUtil.checkCloudPrintLicense();
		if(!licenseCheckResult.getHasLicense()){
			throw new KDBizException(licenseCheckResult.getMsg());
		}
		String serviceNumber;
		// Only null is rejected here. A blank number passes this check, but
		// registerNewServiceByNumber returns null for it, so the call still ends in the
		// registration-failure PrintException below.
		if ((serviceNumber = param.getServiceNumber()) == null) {
			throw new PrintException("5", ResManager.loadKDString("打印客户端服务编码不可为空。", "PrintClientService_0", "bos-print-service"));
		}

		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("bos_cloudprintmanage");
		// Returns the primary key of the saved service record. It throws instead when the service
		// name already belongs to a service with another number.
		Object serviceId = registerNewServiceByNumber(RequestContext.get().getAccountId(), serviceNumber, param.getServiceName());
		if (serviceId == null) {
			throw new PrintException("5", ResManager.loadKDString("打印客户端服务注册失败。", "PrintClientService_1", "bos-print-service"));
		}

		//获取创建人，创建组织
		long currUserId = RequestContext.get().getCurrUserId();
		DynamicObject curUser = BusinessDataServiceHelper.loadSingleFromCache(currUserId, "bos_user");
		// A default org id of 0 means the user has none, so the main org is used as creator org
		// instead.
		long userOrgId = UserServiceHelper.getUserDefaultOrgID(currUserId);
		if(userOrgId == 0){
			userOrgId = UserServiceHelper.getUserMainOrgId(currUserId);
		}
		DynamicObject curOrg = BusinessDataServiceHelper.loadSingleFromCache(userOrgId, "bos_org");
		QFilter filter = new QFilter("group", "=", serviceId);
		// Load, merge and save must not interleave for one service number. Without the lock, two
		// concurrent calls could both find an address missing and each insert a printer for it.
		synchronized (interner.intern(param.getServiceNumber())) {
			Map<Object, DynamicObject> cachePrinters = BusinessDataServiceHelper.loadFromCache(
					"bos_cloudprintmanage", new QFilter[] { filter});
			List<String> existAddress = new ArrayList<>(10);
			// Printers with a blank address are dropped, and the rest are keyed by address.
			// Collectors.toMap without a merge function throws IllegalStateException if the
			// request repeats an address.
			Map<Object, Map<String, Object>> printerMap = param.getPrinters().stream().filter(f->{
				return StringUtils.isNotBlank(f.get(PRINTER_ADDRESS));
			}).collect(Collectors.toMap(m -> {
				return m.get(PRINTER_ADDRESS);
			}, Function.identity()));
			List<DynamicObject> printers = new ArrayList<>(10);
			// 子表原有的处理逻辑
			if (cachePrinters != null && !cachePrinters.isEmpty()) {
				// The cached map is used only for its ids; the records are loaded again as
				// entities of the manage type so they can be changed and saved.
				DynamicObject[] currentObjs = BusinessDataServiceHelper.load(cachePrinters.keySet().toArray(), (DynamicObjectType) dataEntityType);
				for (DynamicObject o : currentObjs) {
					String pAddress = (String) o.get(PRINTER_ADDRESS);
					Map<String, Object> printer = printerMap.get(pAddress);
					Object name;
					// A stored printer is renamed only when the request carries the same address
					// with a non-null name. A stored printer absent from the request is kept
					// unchanged but is still saved again.
					if (printer != null && (name = printer.get(NAME)) != null) {
						o.set(NAME, new LocaleString(name.toString()));
						o.set(MODIFYTIME, new Date());
					}
					// Every stored address is recorded here so the loop below creates printers
					// only for addresses that are new.
					existAddress.add(pAddress);
					printers.add(o);
				}
			}

			for (Map.Entry<Object, Map<String, Object>> mp : printerMap.entrySet()) {
				String printerAddress = mp.getKey().toString();
				Map<String, Object> printer = mp.getValue();
				// 不存在才新增
				if (!existAddress.contains(printerAddress)) {
					DynamicObject dynaObj = new DynamicObject((DynamicObjectType) dataEntityType);
					dynaObj.set(NUMBER, UUID.randomUUID());
					Object name = printer.get(NAME);
					if (name == null) {
						dynaObj.set(NAME, new LocaleString());
					} else {
						dynaObj.set(NAME, new LocaleString(name.toString()));
					}
					dynaObj.set(STATUS, "C");
					dynaObj.set(ENABLE, "1");
					dynaObj.set("group", serviceId);
					dynaObj.set(MODIFYTIME, new Date());
					dynaObj.set(CREATETIME, new Date());
					dynaObj.set("creator", curUser);
					dynaObj.set("createorg", curOrg);
					dynaObj.set(PRINTER_ADDRESS, printerAddress);
					dynaObj.set(CTRL_STRATEGY, 5);
					printers.add(dynaObj);
				}
			}
			// Marks the authorization validation failure so the catch block can tell it apart,
			// rethrow it unchanged, and wrap every other error.
			String bizErrorCode = "PrintClientSerice_BizError";
			try {
				if (!printers.isEmpty()) {
					OperationResult operationResult = OperationServiceHelper.executeOperate("save",
							"bos_cloudprintmanage", printers.toArray(new DynamicObject[0]),
							OperateOption.create());
					// A failed save with validation errors throws the authorization message. Any
					// other failure logs a failure entry and returns false, skipping the success
					// log at the end.
					if (!operationResult.isSuccess()) {
						log.warn("同步添加打印机失败：result=" + SerializationUtils.toJsonString(operationResult.getAllErrorOrValidateInfo())
								+ ",createOrgId=" + curOrg.getPkValue() + ",creatorId=" + curUser.getPkValue());
						ValidateResultCollection validateResult = operationResult.getValidateResult();
						if (validateResult != null && !validateResult.isSuccess()) {
							throw new KDBizException(
									new ErrorCode(bizErrorCode, ResManager.loadKDString("添加云打印机失败，请确认登录账号是否授权使用【打印机管理】。", "PrintClientService_9", "bos-print-service")));
						}
						PrintOpLogUtils.addLog("cts", "bos_cloudprintmanage","web","",
								PrintOpLogMsgEnum.PRINTER_ADD_FAIL);
						return false;
					}
				}
			} catch (Exception e) {
				// Also catches the KDBizException thrown above. Only an exception carrying
				// bizErrorCode is rethrown as it is; every other exception becomes a generic
				// PrintException with code "5".
				log.error("同步添加打印机失败：", e);
				PrintOpLogUtils.addLog("cts", "bos_cloudprintmanage","web","",
						PrintOpLogMsgEnum.PRINTER_ADD_FAIL);
				if (e instanceof KDBizException && bizErrorCode.equals(((KDBizException)e).getErrorCode().getCode())) {
					throw e;
				}
				throw new PrintException("5", ResManager.loadKDString("同步添加打印机失败。", "PrintClientService_2", "bos-print-service"));
			}
		}
		// Also reached when the printer list was empty and nothing was saved.
		PrintOpLogUtils.addLog("cts", "bos_cloudprintmanage","web","",
				PrintOpLogMsgEnum.PRINTER_ADD_SUCCESS);
		return true;
	}

	/**
	 * Fails with PrintException when no service has the given number. A null or empty address list
	 * skips the delete but still logs success.
	 */
	public void delPrinter(DelPrinterParam param) {
		String serviceNumber = param.getServiceNumber();
		// 检查服务编码对应的打印服务是否存在
		DynamicObject serviceObj = BusinessDataServiceHelper.loadSingleFromCache("bos_cloudprintservice",
				new QFilter[] { new QFilter(NUMBER, "=", serviceNumber) });
		Object serviceId;
		if (serviceObj == null || ((serviceId = serviceObj.getPkValue()) == null)) {
			throw new PrintException("5", String.format(ResManager.loadKDString("删除失败，打印服务编码number=%s不存在。", "PrintClientService_8", "bos-print-service"), serviceNumber));
		}
		List<String> printerAdds = param.getPrinters();
		QFilter filter = new QFilter("group", "=", serviceId)
				.and(new QFilter(PRINTER_ADDRESS, "in", printerAdds));
		// The delete runs in its own new transaction, apart from any transaction of the caller. A
		// failure marks it for rollback, logs it, and is rethrown as PrintException.
		try(TXHandle h = TX.requiresNew("syncprinter_del")) {
			try {
				if (printerAdds != null && !printerAdds.isEmpty()) {
					DeleteServiceHelper.delete("bos_cloudprintmanage", new QFilter[] { filter });
				}
			} catch (Exception e1) {
				h.markRollback();
				log.error("同步删除打印机失败：", e1);
				PrintOpLogUtils.addLog("cts", "bos_cloudprintmanage","web","",
						PrintOpLogMsgEnum.PRINTER_DEL_FAIL);
				throw new PrintException("5", ResManager.loadKDString("同步删除打印机失败。", "PrintClientService_3", "bos-print-service"));
			}
		}
		PrintOpLogUtils.addLog("cts", "bos_cloudprintmanage","web","",
				PrintOpLogMsgEnum.PRINTER_DEL_SUCCESS);

	}

	/**
	 * Always returns a result carrying the tenant data and the requested number. Printers and
	 * service name stay unset when the service is not found.
	 */
	public ClientPrinterParam queryPrinter(String serviceNumber) {
		ClientPrinterParam result = new ClientPrinterParam();
		result.setServiceNumber(serviceNumber);
		TenantInfo tenantInfo = AccountUtils.getTenantByid(RequestContext.get().getTenantId());
		result.setTenantId(RequestContext.get().getTenantId());
		result.setTenantCode(RequestContext.get().getTenantCode());
		result.setInstanceN(tenantInfo.getInstanceNumber());
		DynamicObject serviceObj = BusinessDataServiceHelper.loadSingleFromCache("bos_cloudprintservice",
				new QFilter[] { new QFilter(NUMBER, "=", serviceNumber) });
		Object serviceId;
		if (serviceObj == null || ((serviceId = serviceObj.getPkValue()) == null)) {
			return result;
		}
		// Loads the service itself plus every record whose parent is that service, so printers of
		// those records are included too.
		Map<Object, DynamicObject> serviceMap = BusinessDataServiceHelper.loadFromCache(
				"bos_cloudprintservice",
				new QFilter[] { new QFilter("id", "=", serviceId).or(new QFilter("parent", "=", serviceId)) });
		// The loaded map also holds those records, so the requested service is picked out again by
		// its primary key.
		Optional<Map.Entry<Object, DynamicObject>> currentServiceOp = serviceMap.entrySet().stream()
				.filter(f -> serviceId.equals(f.getKey())).findFirst();
		if (!currentServiceOp.isPresent()) {
			return result;
		}
		DynamicObject currentService = currentServiceOp.get().getValue();
		Object[] ids = serviceMap.values().stream().map(m -> {
			return m.get("id");
		}).toArray();
		QFilter filter = new QFilter("group", "in", ids);
		Map<Object, DynamicObject> cachePrinters = BusinessDataServiceHelper.loadFromCache(
				"bos_cloudprintmanage", new QFilter[] { filter});
		// Each printer is reduced to a two-entry map holding its address and name.
		List<Map<String, Object>> printers = new ArrayList<>(cachePrinters.size());
		cachePrinters.forEach((printerId, cachePrinter) -> {
			Map<String, Object> printer = new HashMap<>(2);
			printer.put(PRINTER_ADDRESS, cachePrinter.getString(PRINTER_ADDRESS));
			printer.put(NAME, cachePrinter.getString(NAME));
			printers.add(printer);
		});
		result.setPrinters(printers);
		// The number is replaced by the value stored on the service record.
		result.setServiceNumber(String.valueOf(currentService.get(NUMBER)));
		result.setServiceName(currentService.getString(NAME));
		return result;
	}
	
	/**
	 * Upserts the service record by number and returns its primary key. It returns null for a
	 * blank number or when the save returns no objects.
	 */
	private Object registerNewServiceByNumber(String accountId, String serviceNumber, String serviceName) {
		if (StringUtils.isBlank(serviceNumber)) {
			return null;
		}

		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_cloudprintservice",
				new QFilter[] { new QFilter(NAME, "=", serviceName) });
		// 客户端服务的名字是唯一的，名字被其他编码的服务占用时不允许注册
		if (dynamicObject != null && !serviceNumber.equals(dynamicObject.get(NUMBER))) {
			throw new PrintException("5",
					ResManager.loadKDString("办公点名称被占用，请重新输入。", "PrintClientService_4", "bos-print-service"));
		}

		DynamicObject dynaObj = null;
		if (StringUtils.isNotBlank(serviceNumber)) {
			boolean isExistService = QueryServiceHelper.exists("bos_cloudprintservice",
					new QFilter[] { new QFilter(NUMBER, "=", serviceNumber) });
			if (isExistService) {
				// An existing record is reused; its name, service type "B", modify time and
				// account id are overwritten.
				dynaObj = BusinessDataServiceHelper.loadSingle("bos_cloudprintservice",
						new QFilter[] { new QFilter(NUMBER, "=", serviceNumber) });
				if (dynaObj != null) {
					dynaObj.set(NAME, new LocaleString(serviceName));
					dynaObj.set("servicetype", "B");
					dynaObj.set(MODIFYTIME, new Date());
					dynaObj.set(ACCOUNTID, accountId);
				}
			}
		}

		// A new record is built when none exists for the number or the loaded one has no primary
		// key.
		if (dynaObj == null || ObjectUtils.isEmpty(dynaObj.getPkValue())) {
			dynaObj = BusinessDataServiceHelper.newDynamicObject("bos_cloudprintservice");
			if (StringUtils.isNotBlank(serviceNumber)) {
				dynaObj.set(NUMBER, serviceNumber);
				dynaObj.set("longnumber", serviceNumber);
			}
			dynaObj.set(NAME, new LocaleString(serviceName));
			dynaObj.set(STATUS, "C");
			dynaObj.set(CREATETIME, new Date());
			dynaObj.set(MODIFYTIME, new Date());
			dynaObj.set(ENABLE, "1");
			dynaObj.set(ACCOUNTID, accountId);
			dynaObj.set("creator", RequestContext.get().getCurrUserId());
			dynaObj.set("servicetype", "B");
		}

		log.debug("registerService, accountId = " + accountId + ", serviceNumber = " + serviceNumber);
		// The primary key of the first saved object is returned to addPrinter as the printers'
		// group.
		Object[] obj = SaveServiceHelper.save(new DynamicObject[] { dynaObj });
		if (obj != null && obj.length > 0) {
			return ((DynamicObject) obj[0]).getPkValue();
		}
		return null;
	}

	/**
	 * 查询客户端打印任务
	 *
	 * @param serviceNumber 打印服务编码
	 */
	public ClientPrintTask queryTask(String serviceNumber) {
		// Selects client-type results of this service created on or after the date two days before
		// today, newest first.
		QFilter qFilter = new QFilter("servicen", "=", serviceNumber);
		qFilter.and(new QFilter("exptype", "=", "client"));
		LocalDate localDate =LocalDate.now().plusDays(-2);
		qFilter.and(new QFilter(CREATETIME, ">=", localDate));
		//查询近两天的客户端打印任务，按创建时间倒序
		try(DataSet ds = QueryServiceHelper.queryDataSet("queryTask","bos_print_result", "taskid,printer,taskname,createtime,status", new QFilter[]{qFilter},"createtime desc");) {
			ClientPrintTask clientTask = new ClientPrintTask();
			clientTask.setServiceNumber(serviceNumber);
			while(ds.hasNext()){
				Row row = ds.next();
				// Each task becomes a map with keys taskId, taskName, printer, createtime and
				// status.
				Map<String,Object> map = new HashMap<>();
				map.put("taskId",row.getString("taskid"));
				map.put("taskName",row.getString("taskname"));
				map.put("printer",row.getString("printer"));
				map.put("createtime",row.getDate("createtime"));
				map.put("status",row.getString("status"));//云打印的状态，非客户端的状态，这里要注意
				clientTask.addTask(map);
			}
			return clientTask;
		}
	}

	/**
	 * 删除打印任务
	 */
	public void clearTask() {
		// Deletes results whose disktype is "2" and that were created before the date 30 days
		// before today.
		QFilter qFilter = new QFilter("disktype","=","2");
		LocalDate localDate =LocalDate.now().plusDays(-30);
		qFilter.and(new QFilter(CREATETIME, "<", localDate));
		DeleteServiceHelper.delete("bos_print_result",new QFilter[]{qFilter});
	}

	/**
	 * 客户端更新打印结果
	 */
	public void updateTask(String taskId, boolean isSuccess) {
		log.debug( "打印客户端，更新打印状态完成,taskId={},isSuccess={}",taskId,isSuccess);
		// Success maps to status "B" and failure to "C". On failure, the in-process ExecuteLife of
		// the task, if any, is told to stop.
		String status = "C";
		if (isSuccess) {
			status = "B";
		}
		if("C".equals(status)){
			ExecuteLife executeLife = ExecuteLife.get(taskId);
			if(executeLife !=null){
				executeLife.setStop();
			}
		}
		String sql = "update t_svc_printresult set fstatus = ? where ftaskId = ?";
		List<SqlParameter> params = new ArrayList<SqlParameter>(2);
		params.add(new SqlParameter(":fstatus", java.sql.Types.VARCHAR, status));
		params.add(new SqlParameter(":ftaskId", java.sql.Types.VARCHAR, taskId));
		// The row is updated with plain SQL, so the cached entity for that task is evicted when a
		// row changed. taskId must then be a numeric string; otherwise Long.parseLong throws
		// outside the try below.
		int ret = DB.update(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]));
		if (ret > 0) {
			DataEntityCacheManager cacheManager = new DataEntityCacheManager("t_svc_printresult");
			cacheManager.removeByPrimaryKey(new Object[] {Long.parseLong(taskId)});
		}

		//更新打印次数
		try{
			String prtInfo;
			// Print counts are updated only on success and only while the cache still holds
			// "cPrintInfo" + taskId. That value is JSON mapping each form id to a list of primary
			// keys.
			if(isSuccess && (prtInfo = (String)getDistributeCache().get("cPrintInfo"+taskId))!=null){
				//获取userId,appId
				PrtTaskResult prtResult = PrtTaskResultServiceHelper.getPrtResult(taskId, true);
				if(prtResult == null){
					prtResult = PrtTaskResultServiceHelper.getPrtResult(taskId, false);
				}
				long userId = -1;
				String u = prtResult.getUserId();
				if(StringUtils.isNotBlank(u)){
					userId = Long.parseLong(u);
				}
				String appId = prtResult.getAppId();
				if (StringUtils.isBlank(appId)) {
					appId = "bos";
				}
				//设置打印次数
				String finalAppId = appId;
				long finalUserId = userId;
				Map<String,List<Object>> infoMap =  (Map<String,List<Object>>)SerializationUtils.fromJsonString(prtInfo, Map.class);
				// One remote updatePrintInfo call per form id, with the PRINT record mode and that
				// form's primary keys.
				infoMap.forEach((formId,pkIds)-> {
					PrintInfoParam param = new PrintInfoParam();
					param.setUserId(finalUserId);
					param.setRecordModel(PrintCountProp.PrintRecordModel.PRINT.getValue());
					param.setPkIds(pkIds);
					param.setEntityTypeId(formId);
					//更新打印次数
					DispatchServiceHelper.invokeBOSServiceByAppId(finalAppId, "BosPrintBusinessService", "updatePrintInfo", new Object[]{param});

				});
				// Removed only after every call succeeded, so a later success report for the same
				// task does not count again. If a call throws, the entry stays.
				getDistributeCache().remove("cPrintInfo"+taskId);

			}

		}catch (Exception e){
			// Any error in the count update is only logged, so the status update above stands.
			log.error(e);
		}
	}

	/**
	 * 获取字体信息
	 * @param fontKey 字体名字或编码
	 */
	public Map<String,Object> getFontInfo(String fontKey){
		// Matches the font by number or by name. When several rows match, the last row read
		// overwrites the earlier values.
		String sql = "select frcid,fnumber,fname from t_svc_printfont where fnumber = ? or fname=?";
		Map<String,Object> res = DB.query(DBRoute.basedata, sql, new Object[]{fontKey,fontKey}, rSet->{
			Map<String,Object> result = new HashMap<>(16);
			while(rSet.next()) {
				result.put("rcId",rSet.getString(1));
				result.put(NUMBER,rSet.getString(2));
				result.put(NAME,rSet.getString(3));
			}
			return result;
		});
		// With no matching font the map has no rcId key and is returned as it is, usually empty.
		if (res.get("rcId") == null) {
			return res;
		}
		sql = "select filename,furl,filetype,fdata,filetype  from t_svc_printresource where fid=?";
		// Adds fileName, url, ext and the raw data bytes to the same map. The lambda's null return
		// is discarded.
		DB.query(DBRoute.basedata, sql, new Object[]{Long.parseLong(res.get("rcId").toString())}, rSet->{
			while(rSet.next()) {
				res.put("fileName",rSet.getString(1));
				res.put("url",rSet.getString(2));
				res.put("ext",rSet.getString(3));
				res.put("data",rSet.getBytes(4));
			}
			return null;
		});
		return res;
	}


}
