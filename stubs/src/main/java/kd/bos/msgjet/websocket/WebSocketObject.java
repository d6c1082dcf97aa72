// Stand-in for the platform's websocket connection info: session id and the client's identify type.
package kd.bos.msgjet.websocket;

public class WebSocketObject {
    private final String sessionId;
    private final String identifyType;

    public WebSocketObject(String sessionId, String identifyType) {
        this.sessionId = sessionId;
        this.identifyType = identifyType;
    }

    public String getSessionId() { return sessionId; }

    public String getIdentifyType() { return identifyType; }
}
