// Stand-in for the platform's websocket listener of one client type.
package kd.bos.msgjet.websocket;

public interface WebSocketListener {
    String getType();

    void onConnect(WebSocketObject webSocketObject);

    void onMessage(WebSocketObject webSocketObject, String message);

    void onClose(WebSocketObject webSocketObject);
}
