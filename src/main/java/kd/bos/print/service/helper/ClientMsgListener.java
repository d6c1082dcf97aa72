/*
 * Receives WebSocket events from print clients of type "KDPrintClient" and routes them. Every
 * connect and every incoming message refreshes the client's heartbeat by session id and client
 * code, and a close marks the client offline. Incoming text is parsed as a JSON map; heartbeat and
 * printer-status messages are handled on the callback thread. Task-status updates and task
 * clearing first get a request context built from the session's stored attributes, then run on a
 * single-thread pool. Unparseable, empty or unknown messages are ignored with no reply.
 */
package kd.bos.print.service.helper;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextThreadBinder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.msgjet.websocket.WebSocketListener;
import kd.bos.msgjet.websocket.WebSocketObject;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.service.util.PrintClientMsgUtil;
import kd.bos.print.service.util.PrintClientMsgUtil.MsgType;
import kd.bos.print.service.util.PrintClientUtil;
import kd.bos.print.service.webapi.service.PrintClientService;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.trace.util.TraceIdUtil;

public class ClientMsgListener implements WebSocketListener {

    /**
     * Static fields are shared by every listener instance and set up once in the static block
     * below.
     */
    private static Log log;

    private static PrintClientService clientService;

    private static ThreadPool clientThreadPool;

    static {

        log = LogFactory.getLog(ClientMsgListener.class);

        clientService = new PrintClientService();

        // Only one worker thread, so queued task updates and clears run one at a time in the order
        // they were submitted.
        clientThreadPool = ThreadPools.newFixedThreadPool("print-client-pool", 1);
    }

    @Override
    public String getType() {
        return "KDPrintClient";
    }

    @Override
    public void onConnect(WebSocketObject webSocketObject) {

        // The identify type is the client code passed to the heartbeat, pong and offline helpers.
        String identifyType = webSocketObject.getIdentifyType();

        log.info("打印客户端，连接成功,客户端编码={}", identifyType);

        // 处理客户端心跳
        PrintClientUtil.doHeartBeat(webSocketObject.getSessionId(), identifyType);

        // 向客户端回复连接成功消息
        PrintClientMsgUtil.sendMsgToClient(identifyType, MsgType.S_CONNECT_PONG);
    }

    @Override
    public void onMessage(WebSocketObject webSocketObject, String message) {

        String identifyType = webSocketObject.getIdentifyType();

        log.debug("打印客户端，接受到客户端消息,identifyType={},message={}", identifyType, message);
        // The full payload is logged only at debug level; the handling itself is the same for
        // every message.
        handMessage(webSocketObject, message);
    }

    @Override
    public void onClose(WebSocketObject webSocketObject) {

        String identifyType = webSocketObject.getIdentifyType();

        log.info("打印客户端，连接断开,客户端编码={}", identifyType);

        // 客户端断开，置为离线
        PrintClientUtil.turnOffLine(webSocketObject.getSessionId(), identifyType);
    }

    /**
     * 处理客户端消息
     */

    private static void handMessage(WebSocketObject webSocketObject, String message) {

        // The session id is used for the heartbeat and later to load session attributes for the
        // request context.
        String sessionId = webSocketObject.getSessionId();

        String identifyType = webSocketObject.getIdentifyType();

        // 处理客户端心跳
        PrintClientUtil.doHeartBeat(webSocketObject.getSessionId(), identifyType);

        Map<String, Object> messageObj = null;
        // 客户端传入的消息类型是不定的，字符消息和json消息，这里不知道是不是json，先转换一下，转换不了的保持原样
        try {
            // Any parse failure, such as a plain non-JSON string, is swallowed and leaves
            // messageObj null.
            messageObj = SerializeUtils.fromJsonString(message, Map.class);
        }
        catch (Exception e) {
        }
        // 该类消息，不是json格式或者json格式数据不对，作为非规范请求不响应处理
        if (messageObj == null || messageObj.isEmpty()) {
            // A parse failure and an empty JSON object both end here without any reply to the
            // client.
            return;
        }

        final MsgType msgType = PrintClientMsgUtil.getMsgType(messageObj);

        // 无效的消息
        if (msgType == MsgType.UNKNOW) {
            return;
        }
        // 心跳处理（上面已处理）
        if (msgType == MsgType.R_HEART_PING) {
            // Nothing more to do, because the heartbeat was already refreshed at the top of this
            // method.
            return;
        }
        // 打印机状态更新
        if (msgType == MsgType.R_PRINTER_STATUS) {
            // Runs synchronously; a missing "info" passes null, and a non-map value throws
            // ClassCastException on this thread.
            PrintClientUtil.updatePrinterStatus(identifyType, (Map<String, Object>)messageObj.get("info"));
            return;
        }

        // 其他消息，异步处理，初始化请求上下文
        initRequestContext(sessionId);

        // messageObj is assigned twice, so it is not effectively final and cannot be captured by
        // the lambda; this copy can.
        final Map<String, Object> finalMessageObj = messageObj;

        // Message types other than the two checked below are still submitted but do nothing on the
        // pool thread.
        clientThreadPool.execute(() -> {
            // 更新打印任务状态
            if (msgType == MsgType.R_UPDATES_TATUS) {
                // String.valueOf turns a missing key into the text "null" rather than failing.
                String taskId = String.valueOf(finalMessageObj.get("taskId"));
                String status = String.valueOf(finalMessageObj.get("status"));

                log.info("打印客户端，更新打印状态,taskId={}", taskId);

                // parseBoolean is true only for "true" in any letter case, so "TRUE" gives true
                // while "1", "yes" or a missing status give false.
                clientService.updateTask(taskId, Boolean.parseBoolean(status));

            }else if(msgType == MsgType.R_CLEAR_TASK){
                // 清理打印任务
                clientService.clearTask();
            }
        });
    }

    /**
     * 初始化请求的上下文，上下文是基于线程的模式 WebSocket回调会在一个独立线程中执行，所以要自行设置请求的上下文
     *
     * @param sessionId 客户端唯一标识
     */
    private static void initRequestContext(String sessionId) {

        // A fresh context is built for each queued message from the session's attributes.
        RequestContext requestContext = RequestContext.create();

        SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(sessionId);

        // All needed attributes are read in a single call on the session store.
        Map<String, String> sessionInfo =
            sessionDAO.getAttributesAsMap("tenantId", "accountId", "userId", "userName", "orgId", "requestId", "client",
                "userType", "uid", "userOpenId");

        // 设置跟踪ID
        requestContext.setTraceId(TraceIdUtil.createTraceIdString());
        // 设置客户端唯一标识
        requestContext.setGlobalSessionId(sessionId);
        requestContext.setTenantId(sessionInfo.get("tenantId"));
        requestContext.setAccountId(sessionInfo.get("accountId"));
        requestContext.setUserId(sessionInfo.get("userId"));
        requestContext.setUserName(sessionInfo.get("userName"));
        // Long.parseLong throws NumberFormatException if orgId is missing or not numeric, e.g.
        // "100" gives 100L; the exception leaves handMessage before any task is queued.
        requestContext.setOrgId(Long.parseLong(sessionInfo.get("orgId")));
        requestContext.setRequestId(sessionInfo.get("requestId"));
        requestContext.setClient(sessionInfo.get("client"));
        requestContext.setUserType(sessionInfo.get("userType"));
        requestContext.setUid(sessionInfo.get("uid"));
        String userOpenId = sessionInfo.get("userOpenId");

        requestContext.setUserOpenId(userOpenId);
        // The context is bound to the current thread, which is the WebSocket callback thread
        // running handMessage.
        RequestContextThreadBinder.bind(requestContext);
    }
}
