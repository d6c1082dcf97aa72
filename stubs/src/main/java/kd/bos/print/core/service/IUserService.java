// Stand-in for the print engine's user service: current user, tenant, org, print settings and date/time formats.
package kd.bos.print.core.service;

import java.util.Map;

public interface IUserService {
    String getTenantId();

    String getUserName();

    String getUserId();

    String getOrgId();

    Map<String, Object> getPrintSetting(String configKey);

    Map<String, String> getTimeFormat();

    String getDateFormat();
}
