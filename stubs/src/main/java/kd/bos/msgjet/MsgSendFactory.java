// Stand-in for the platform's message push (msgjet): sends to a websocket client through the transport the host sets,
// else keeps the messages in an in-memory outbox ({identify, msg} pairs) readable by sent().
package kd.bos.msgjet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class MsgSendFactory {
    private static volatile BiConsumer<String, String> transport;
    private static final List<String[]> OUTBOX = new CopyOnWriteArrayList<>();
    private static final Sender SENDER = (identify, msg) -> {
        BiConsumer<String, String> t = transport;
        if (t != null) {
            t.accept(identify, msg);
        } else {
            OUTBOX.add(new String[] {identify, msg});
        }
    };

    /** Sends messages to the clients identified by their identify type. */
    public interface Sender {
        void send(String identify, String msg);
    }

    public static Sender getSender() { return SENDER; }

    public static void setTransport(BiConsumer<String, String> t) { transport = t; }

    public static List<String[]> sent() { return OUTBOX; }
}
