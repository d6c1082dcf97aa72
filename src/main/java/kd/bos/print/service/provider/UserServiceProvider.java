/*
 * Supplies current-user details for printing from the RequestContext, reads a per-user print
 * setting stored as JSON, and fetches the user's date and time formats from the
 * internationalization service, caching them in the instance.
 */
package kd.bos.print.service.provider;

import java.util.Collections;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.inte.api.IInteService;
import kd.bos.print.core.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class UserServiceProvider implements IUserService {

	private static IInteService inteService = ServiceFactory.getService(IInteService.class);

	private static final String CFG_SUFFIX = "_printsetting";

	/**
	 * Returns a new instance on each call, so the format caches are not shared between callers.
	 */
	public static UserServiceProvider getProvider() {

		return new UserServiceProvider();
	}

	public String getTenantId() {
		return RequestContext.get().getTenantId();
	}

	public String getUserName() {
		return RequestContext.get().getUserName();
	}
	
	public String getUserId() {
		return RequestContext.get().getUserId();
	}

	public String getOrgId() {
		return String.valueOf(RequestContext.get().getOrgId());
	}

	public Map<String, Object> getPrintSetting(String configKey) {
		
		// The stored key is suffixed, so key "bill" is read as "bill_printsetting"; a non-numeric
		// user id yields an empty map instead of a failed parse.
		configKey += CFG_SUFFIX;
		String userId = getUserId();
		if (!StringUtils.isNumeric(userId)) {
			return Collections.emptyMap();
		}
		
		String settingData = UserConfigServiceHelper.getSetting(Long.parseLong(userId), configKey);
		if (StringUtils.isNotBlank(settingData)) {
			return (Map<String, Object>) SerializationUtils.fromJsonString(settingData, Map.class);
		} else {
			return Collections.emptyMap();
		}
	}

	private Map<String, String> timeFormat = null;
	private String dateFormat = null;

	@Override
	public Map<String, String> getTimeFormat() {
		// Both formats are cached on first call; a null result from the service is fetched again
		// on the next call.
		if(timeFormat == null) {
			Long userId = RequestContext.get().getCurrUserId();
			timeFormat = inteService.getTimeFormat(userId);
		}
		return timeFormat;
	}
	
	@Override
	public String getDateFormat() {
		if(dateFormat == null) {
			Long userId = RequestContext.get().getCurrUserId();
			dateFormat = inteService.getDateFormat(userId);
		}
		return dateFormat;
	}
}
