// Stand-in for the platform's per-thread request context: bound with set()/RequestContextThreadBinder; get() falls back to the data set's "context" section.
package kd.bos.context;

import com.alibaba.fastjson.JSONObject;

import kd.bos.lang.Lang;
import kd.bos.platform.Platform;

public class RequestContext implements Cloneable {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();
    /** Per-thread context built from the data set (so setters on it stick), rebuilt when the data set changes. */
    private static final ThreadLocal<Object[]> FALLBACK = new ThreadLocal<>();

    private String tenantId;
    private String tenantCode;
    private String accountId;
    private String userId;
    private String userName;
    private long orgId;
    private Lang lang = Lang.zh_CN;
    private String traceId;
    private String globalSessionId;
    private String requestId;
    private String client;
    private String userType;
    private String uid;
    private String userOpenId;
    private String clientUrl;

    public RequestContext() {
    }

    /** The context bound to this thread, else one built from the data set's "context" section. */
    public static RequestContext get() {
        RequestContext ctx = CURRENT.get();
        if (ctx != null) {
            return ctx;
        }
        JSONObject section = Platform.section("context");
        Object[] fb = FALLBACK.get();
        if (fb == null || fb[0] != section) {
            fb = new Object[] {section, fromDataSet(section)};
            FALLBACK.set(fb);
        }
        return (RequestContext) fb[1];
    }

    /** Binds a context to this thread (null unbinds). */
    public static void set(RequestContext ctx) {
        if (ctx == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(ctx);
        }
    }

    /** A new empty context, bound to this thread. */
    public static RequestContext create() {
        RequestContext ctx = new RequestContext();
        set(ctx);
        return ctx;
    }

    /** A copy of this context (e.g. to hand to another thread). */
    public RequestContext copy() {
        try {
            return (RequestContext) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RequestContext fromDataSet(JSONObject c) {
        RequestContext ctx = new RequestContext();
        ctx.tenantId = c.getString("tenantId");
        ctx.tenantCode = c.containsKey("tenantCode") ? c.getString("tenantCode") : ctx.tenantId;
        ctx.accountId = c.getString("accountId");
        ctx.userId = c.getString("userId");
        ctx.userName = c.getString("userName");
        ctx.orgId = c.getLongValue("orgId");
        if (c.getString("lang") != null) {
            ctx.lang = Lang.from(c.getString("lang"));
        }
        ctx.clientUrl = c.getString("clientUrl");
        ctx.globalSessionId = c.getString("globalSessionId");
        return ctx;
    }

    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getTenantCode() { return tenantCode != null ? tenantCode : tenantId; }
    public void setTenantCode(String tenantCode) { this.tenantCode = tenantCode; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    /** The user id as a number (0 when none or not numeric). */
    public long getCurrUserId() {
        try {
            return userId == null ? 0L : Long.parseLong(userId.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public long getOrgId() { return orgId; }
    public void setOrgId(long orgId) { this.orgId = orgId; }
    public Lang getLang() { return lang; }
    public void setLang(Lang lang) { this.lang = lang; }
    public String getTraceId() { return traceId; }
    public void setTraceId(String traceId) { this.traceId = traceId; }
    public String getGlobalSessionId() { return globalSessionId; }
    public void setGlobalSessionId(String globalSessionId) { this.globalSessionId = globalSessionId; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public String getClient() { return client; }
    public void setClient(String client) { this.client = client; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getUserOpenId() { return userOpenId; }
    public void setUserOpenId(String userOpenId) { this.userOpenId = userOpenId; }
    public void setClientUrl(String clientUrl) { this.clientUrl = clientUrl; }
}
