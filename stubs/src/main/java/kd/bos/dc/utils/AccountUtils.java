// Stand-in for the platform's account/tenant lookup: the tenant of the data set's "context" section (optional keys "tenantName", "instanceNumber"; instance number defaults to the tenant id).
package kd.bos.dc.utils;

import com.alibaba.fastjson.JSONObject;

import kd.bos.platform.Platform;
import kd.bos.tenant.TenantInfo;

public final class AccountUtils {
    private AccountUtils() {
    }

    public static TenantInfo getTenantByid(String tenantId) {
        JSONObject c = Platform.section("context");
        String known = c.getString("tenantId");
        if (tenantId == null || (known != null && !known.equals(tenantId))) {
            return new TenantInfo(tenantId, tenantId, tenantId);
        }
        String instance = c.getString("instanceNumber");
        return new TenantInfo(tenantId, c.getString("tenantName"), instance != null ? instance : tenantId);
    }
}
