// Stand-in for the platform's session store access: string attributes of one session.
package kd.bos.session;

import java.util.LinkedHashMap;
import java.util.Map;

public class SessionDAO {
    private final String sessionId;
    private final Map<String, String> attributes;

    SessionDAO(String sessionId, Map<String, String> attributes) {
        this.sessionId = sessionId;
        this.attributes = attributes;
    }

    public String getSessionId() { return sessionId; }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public Map<String, String> getAttributesAsMap(String... names) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String n : names) {
            map.put(n, attributes.get(n));
        }
        return map;
    }
}
