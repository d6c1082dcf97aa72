// Stand-in for the platform's session factory: in-process sessions; a session first seen is filled from the current RequestContext (the host's or the data set's).
package kd.bos.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public final class SessionDAOFactory {
    private static final Map<String, SessionDAO> SESSIONS = new ConcurrentHashMap<>();

    private SessionDAOFactory() {
    }

    public static SessionDAO getSessionDAO(String sessionId) {
        String id = sessionId == null ? "" : sessionId;
        return SESSIONS.computeIfAbsent(id, k -> new SessionDAO(k, fromContext(RequestContext.get())));
    }

    private static Map<String, String> fromContext(RequestContext c) {
        Map<String, String> a = new ConcurrentHashMap<>();
        put(a, "tenantId", c.getTenantId());
        put(a, "accountId", c.getAccountId());
        put(a, "userId", c.getUserId());
        put(a, "userName", c.getUserName());
        put(a, "orgId", String.valueOf(c.getOrgId()));
        put(a, "requestId", c.getRequestId());
        put(a, "client", c.getClient());
        put(a, "userType", c.getUserType());
        put(a, "uid", c.getUid());
        put(a, "userOpenId", c.getUserOpenId());
        return a;
    }

    private static void put(Map<String, String> a, String k, String v) {
        if (v != null) {
            a.put(k, v);
        }
    }
}
