package kd.bos.print.service.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.print.BosPrintBusinessService;
import kd.bos.mservice.print.param.PrintInfoParam;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.svc.acl.AclAdapter;

/**
 *
 * 云打印客户端工具类
 */
public class PrintClientUtil {

	/**
	 * PrtRegion缓存
	 */
	private final static DistributeSessionlessCache distributeCache = AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion");//printer client region

	private static Log log = LogFactory.getLog(PrintClientUtil.class);

	/**
	 * Heartbeat region per account is this prefix plus the account id. Each entry maps a service
	 * number to its last beat time in epoch ms.
	 */
	private static String HEARTBEAT_REGION_PREFIX = "pclient_beat_";

	/**
	 * One heartbeat period in ms (60000). A client counts as online for 2 periods (120000 ms).
	 * Heartbeat and status entries expire after 5 periods (300000 ms).
	 */
	private static int HEART_BEAT_PERIOD = 1000 * 60;


	/**
	 * 打印机状态
	 */
	public enum PrinterStatus {

		idle, busy, offline
	}

	/**
	 * 检测是否有云服务的授权
	 * @return
	 */
	public static LicenseCheckResult checkCloudPrintLicense(){
		LicenseCheckResult result = new LicenseCheckResult(true, "");
		return result;
	}



	/**
	 * 客户端服务是否在线
	 * @param serviceN
	 * @return
	 */
	public static boolean clientIsOnline(String serviceN, String serviceType){
		// Only type "B" clients are checked against heartbeats. Any other type is treated as
		// online.
		if("B".equals(serviceType)){//新客户端
			String accountId = RequestContext.get().getAccountId();
			return isOnline(accountId, serviceN,HEART_BEAT_PERIOD*2);
		}
		//老客户端
		return true;
	}

	/**
	 * 客户端是否在客户端组中，判断是否在线
	 * @param regionType
	 * @param serviceN
	 * @param timeOut
	 * @return
	 */
	private static boolean isOnline(String regionType, String serviceN, int timeOut){
		boolean isOnline = false;
		//心跳数据区域
		String regionKey = getHeartBeatRegion(HEARTBEAT_REGION_PREFIX,regionType);
		//判断客户端服务是否在线
		String value = distributeCache.get(regionKey, serviceN);
		// No entry means the client never beat, its entry expired, or it was removed. Each case
		// counts as offline.
		if(value != null){
			// A non-numeric value throws NumberFormatException here; it is not caught.
			Long t = Long.parseLong(value);
			if(System.currentTimeMillis()-t <= timeOut){
				isOnline =true;

			}else{//超过2倍心跳时间判断为不在线
				// Stale entries are evicted on read because the 5-period TTL outlives the 2-period
				// online window.
				distributeCache.remove(regionKey, serviceN);
			}
		}
		return isOnline;
	}

	/**
	 * 获取所有client在线服务
	 * @return
	 */
	public static List<String> getAllOnlineService(){
		//心跳数据区域
		String regionKey = getHeartBeatRegion(HEARTBEAT_REGION_PREFIX,RequestContext.get().getAccountId());
		//判断客户端服务是否在线
		Map<String, String> all = distributeCache.getAll(regionKey);
		if(all == null || all.isEmpty()){
			return Collections.emptyList();
		}
		//当前时间
		long now = System.currentTimeMillis();
		List<String> onlineServiceNList = new ArrayList<String>(all.size());
		// Stale keys are collected here and removed in a single call after the loop.
		List<String> removeKey = new ArrayList<String>(10);
		for(Map.Entry<String, String> entry: all.entrySet()){
			Long t = Long.parseLong(entry.getValue());
			if(now-t > HEART_BEAT_PERIOD*2){
				//超过2倍心跳时间判断为不在线
				removeKey.add(entry.getKey());
			}else{
				onlineServiceNList.add(entry.getKey());
			}
		}
		if(!removeKey.isEmpty())
			distributeCache.remove(regionKey, removeKey.toArray(new String[removeKey.size()]));

		return onlineServiceNList;
	}


	/**
	 * 客户端更新打印机打印状态
	 * @param serviceN
	 * @param info
	 * 格式:(printer_1:0, printer_2:1)，0表示空闲，1表示忙碌
	 */
	public static void updatePrinterStatus(String serviceN, Map<String, Object> info){
		// All busy printers in one call share this timestamp.
		long time = System.currentTimeMillis();
		List<String> removeList = new ArrayList<String>(2);
		Map<String, String> map = new HashMap<>(2);
		Iterator<Map.Entry<String, Object>> iterator = info.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Object> entry = iterator.next();
			String value = String.valueOf(entry.getValue());
			if("0".equals(value)){
				//移除
				removeList.add(entry.getKey());
				// This mutates the caller's map, so info must be mutable. Afterwards it holds only
				// the non-"0" entries.
				iterator.remove();
			}
			if("1".equals(value)){
				//缓存时间，压缩成一个，节省存储
				map.put(entry.getKey(), time+":1");
			}
		}


		// The region key is the service number itself, not the heartbeat region. It is written
		// only when a non-idle entry remains.
		if(info.size()>0){
			distributeCache.put(serviceN, map, HEART_BEAT_PERIOD*5);
		}

		// Idle printers are deleted rather than stored, so printerStatus reads a missing entry as
		// idle.
		if(removeList.size()>0){
			distributeCache.remove(serviceN, removeList.toArray(new String[0]));
		}
	}

	/**
	 * 获取打印机状态
	 * @return
	 */
	public static PrinterStatus printerStatus(String serviceN, String printer, String serviceType){
		if("A".equals(serviceType)) {//老版本打印客户端不提供打印机状态
			return PrinterStatus.idle;
		}

		//检测客户端是否在线，如果客户端不在线，返回一个状态
		if(!PrintClientUtil.clientIsOnline(serviceN, "B")){
			return PrinterStatus.offline;
		}

		//判断指定打印机是否在线
		String cacheValue = distributeCache.get(serviceN, printer);
		// Missing entry: the printer was reported idle, or its status expired.
		if(cacheValue==null)
			return PrinterStatus.idle;
		// A malformed value falls through to idle instead of failing the caller.
		try{
			// Value format is "<time>:1"; time 5000 is stored as "5000:1".
			String[] split = cacheValue.split(":");
			Long t = Long.parseLong(split[0]);
			long now = System.currentTimeMillis();
			//打印机状态有效
			if("1".equals(split[1])&&now-t<HEART_BEAT_PERIOD*2){
				return PrinterStatus.busy;
			}else {
				return PrinterStatus.idle;
			}
		}catch (Exception ignore){

		}
		return PrinterStatus.idle;
	}


	/**
	 * 更新打印机心跳状态
	 * @param serviceN  客户端服务编号
	 */
	public static void doHeartBeat(String sessionId, String serviceN){
		// The account comes from the client session. Readers build the key from RequestContext, so
		// both must hold the same account id.
		String accountId = getAccountId(sessionId);
		String heartBeatKey = getHeartBeatRegion(HEARTBEAT_REGION_PREFIX,accountId);
		distributeCache.put(heartBeatKey, serviceN, String.valueOf(System.currentTimeMillis()), HEART_BEAT_PERIOD*5);
	}

	/**
	 * 更新打印机心跳状态
	 * @param serviceN  客户端服务编号
	 */
	public static void doHeartBeatOld(String accountId, String serviceN){
		// Same write as doHeartBeat, but with the account id passed in directly.
		String heartBeatKey = getHeartBeatRegion(HEARTBEAT_REGION_PREFIX,accountId);
		distributeCache.put(heartBeatKey, serviceN, String.valueOf(System.currentTimeMillis()), HEART_BEAT_PERIOD*5);
	}

	/**
	 * 把服务置下线
	 * @param sessionId
	 * @param serviceId
	 */
	public static void turnOffLine(String sessionId, String serviceId){
		String accountId = getAccountId(sessionId);
		String heartBeatKey = getHeartBeatRegion(HEARTBEAT_REGION_PREFIX,accountId);
		// Removing the entry makes isOnline report offline at once instead of after 2 periods.
		distributeCache.remove(heartBeatKey, serviceId);
	}



	private static String getHeartBeatRegion(String prefix, String region){
		return prefix + region;
	}

    private static String getAccountId(String sessionId) {
		SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(sessionId);
		String accountId = sessionDAO.getAttribute("accountId");
		return accountId;
    }

    /**
	 * 判断是否存在云打印机
	 * @return
	 */
	public static boolean existPrinter(){
		// Any row in bos_cloudprintmanage counts; printer status is not checked.
		Map<Object, DynamicObject> printerMap = BusinessDataServiceHelper.loadFromCache("bos_cloudprintmanage","id",null);
		return printerMap!=null && printerMap.size()>0;
	}

	/**
	 * 判断是否有连接的云客户端
	 * @return
	 */
	public static boolean existOnlineNewService(){
		// Also evicts stale heartbeats as a side effect of getAllOnlineService.
		return getAllOnlineService().size()>0;
	}

    /**
	 * 判断是否存在新版本云打印服务
	 * @return
	 */
	public static boolean existNewService(){
		Map<Object, DynamicObject> printerMap = BusinessDataServiceHelper.loadFromCache("bos_cloudprintmanage","id",
				new QFilter[]{new QFilter("group.servicetype","=","B")});
		return printerMap!=null && printerMap.size()>0;
	}

	/**
	 * 获取云打印机
	 * @param printerId
	 * @return
	 */
	public static CloudPrinter getCloudPrinter(long printerId){
		DynamicObject cloudPrint = BusinessDataServiceHelper.loadSingleFromCache(printerId, "bos_cloudprintmanage");
		// Returns null when no printer exists for the id.
		if(cloudPrint==null)
			return null;

		// The group number is the service number used as the heartbeat entry key and the status
		// region.
		String serviceN = cloudPrint.getString("group.number");
		long serviceId = cloudPrint.getLong("group.id");
		String serviceType = cloudPrint.getString("group.servicetype");
		String printerName = cloudPrint.getString("printeraddress");

		CloudPrinter cloudPrinter = new CloudPrinter();
		cloudPrinter.printerId = printerId;
		cloudPrinter.printerName = printerName;
		cloudPrinter.serviceId = serviceId;
		cloudPrinter.serviceN = serviceN;
		cloudPrinter.serviceType = serviceType;
		return cloudPrinter;
	}

	/**
	 * Read-only holder; its fields are set only by getCloudPrinter.
	 */
	public static class CloudPrinter{
		private long printerId;
		private String printerName;
		private String serviceN;
		private long serviceId;
		private String serviceType;

		public long getPrinterId() {
			return printerId;
		}

		public String getPrinterName() {
			return printerName;
		}

		public String getServiceN() {
			return serviceN;
		}

		public long getServiceId() {
			return serviceId;
		}

		public String getServiceType() {
			return serviceType;
		}
	}

	/**************修改单据、字段为已打印开始*****************/
	/**
	 * 通过实体类型服务更新打印信息
	 * @param param
	 *            打印信息参数对象
	 */
	public static void updatePrintInfo(PrintInfoParam param){
		BosPrintBusinessService service = ServiceFactory.getService(BosPrintBusinessService.class);
		service.updatePrintInfo(param);
	}

	/**
	 * 更新为已打印
	 */
	@Deprecated
	public static void updatePrintCountField(String entityTypeId, List<Object> pkIds, PrintCountProp.PrintRecordModel recordModel){
		// Builds the parameter for the current user and delegates to updatePrintInfo.
		PrintInfoParam param = new PrintInfoParam();
		param.setEntityTypeId(entityTypeId);
		param.setPkIds(pkIds);
		param.setRecordModel(recordModel.getValue());
		param.setUserId(RequestContext.get().getCurrUserId());
		updatePrintInfo(param);
	}
	/**************修改单据、字段为已打印结束*****************/

}
