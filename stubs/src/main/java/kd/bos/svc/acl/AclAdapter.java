// Stand-in for the platform's service adapter: cache, i18n, privacy (desensitising), basedata version and deployed-app lookups.
package kd.bos.svc.acl;

import java.util.HashSet;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.platform.Platform;
import kd.bos.svc.acl.i18n.DefaultI18nService;
import kd.bos.svc.acl.i18n.I18nService;

/**
 * Data set: "privacy": {"<formId>.<fieldKey>" or "<fieldKey>": {"start":n,"end":m}} keeps n leading and m trailing
 * characters and masks the rest with '*'; "versionControl": {"<formId>": "<version field>"};
 * deployed apps = "deployedApps" array plus the appIds of "forms" and "apps".
 */
public class AclAdapter {
    private static final CacheService CACHE = new CacheService();
    private static final I18nService I18N = new DefaultI18nService();
    private static final PrivacyCenterService PRIVACY = new PrivacyCenterService();
    private static final BasedataVersionService VERSION = new BasedataVersionService();
    private static final AclServiceLookup LOOKUP = new AclServiceLookup();

    public static CacheService getCacheService() { return CACHE; }
    public static I18nService getI18nService() { return I18N; }
    public static PrivacyCenterService getPrivacyCenterService() { return PRIVACY; }
    public static BasedataVersionService getBasedataVersionService() { return VERSION; }
    public static AclServiceLookup getAclServiceLookup() { return LOOKUP; }

    public static class CacheService {
        public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
            return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(region, new DistributeCacheHAPolicy(true, true));
        }
    }

    public static class PrivacyCenterService {
        public Object getDesensitizeValue(IDataEntityProperty prop, String localeId, String scene, Object ext, Object value) {
            return mask(Platform.section("privacy").getJSONObject(prop == null ? "" : prop.getName()), value);
        }

        public Object getDesensitizeValue(String formId, String fieldKey, String localeId, String scene, Object ext, Object value) {
            JSONObject privacy = Platform.section("privacy");
            JSONObject rule = privacy.getJSONObject(formId + "." + fieldKey);
            return mask(rule != null ? rule : privacy.getJSONObject(fieldKey), value);
        }

        private static Object mask(JSONObject rule, Object value) {
            if (rule == null || value == null) {
                return value;
            }
            String s = String.valueOf(value);
            int start = Math.min(rule.getIntValue("start"), s.length());
            int end = Math.min(rule.getIntValue("end"), s.length() - start);
            StringBuilder b = new StringBuilder(s.substring(0, start));
            for (int i = start; i < s.length() - end; i++) {
                b.append('*');
            }
            return b.append(s.substring(s.length() - end)).toString();
        }
    }

    public static class BasedataVersionService {
        /** The field holding the version of a basedata type under version control, or null. */
        public String getVersionControl(MainEntityType type) {
            return type == null ? null : Platform.section("versionControl").getString(type.getName());
        }

        /** The name version of a referenced basedata; the stand-in keeps no name history, so the current data. */
        public DynamicObject getNameVersionData(DynamicObject data, DynamicObject src) {
            return data;
        }
    }

    public static class AclServiceLookup {
        public boolean hasDeployedAppId(String appId) {
            Set<String> apps = new HashSet<>();
            JSONArray deployed = Platform.data().getJSONArray("deployedApps");
            if (deployed != null) {
                deployed.forEach(a -> apps.add(String.valueOf(a)));
            }
            Platform.section("forms").values().forEach(f -> {
                if (f instanceof JSONObject) {
                    apps.add(((JSONObject) f).getString("appId"));
                }
            });
            Platform.section("apps").values().forEach(a -> apps.add(String.valueOf(a)));
            return appId != null && apps.contains(appId);
        }
    }
}
