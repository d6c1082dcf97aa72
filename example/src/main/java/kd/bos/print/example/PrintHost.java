// Host example: does the platform's part for bos-print-service (data set, request context, services, OpenAPI, websocket).
package kd.bos.print.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.filter.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.msgjet.MsgSendFactory;
import kd.bos.msgjet.websocket.WebSocketListener;
import kd.bos.msgjet.websocket.WebSocketObject;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.platform.Platform;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.service.BosPrintServiceImpl;
import kd.bos.print.service.helper.ClientMsgListener;
import kd.bos.print.service.webapi.PrintBusinessController;
import kd.bos.print.service.webapi.PrintClientControler;
import kd.bos.print.service.webapi.PrintMultiLangController;
import kd.bos.service.ServiceFactory;

/**
 * Starts the platform stand-in with a data set and serves, on localhost: /ierp/kapi/v2/{openapi path} (OpenAPI
 * controllers; an OpenApiFile result is sent as the file), /ierp/msvc/{service}/{method} (microservices, JSON array
 * of arguments), /ierp/tempfile/download.do (temp files); the print client's websocket on port + 1
 * (ws://localhost:{port+1}/?identifyType={service number}). Header "userId" acts as another user of the data set.
 */
public class PrintHost {

    /**
     * Prefix of every HTTP context, of the domain.contextUrl property and of the path cuts in
     * openApi and microService, so changing it moves every URL together.
     */
    static final String CONTEXT = "/ierp";
    /** Arguments may name their class with "@type", as the platform's RPC carries it, for the module's own types. */
    private static final Filter AUTO_TYPE = JSONReader.autoTypeFilter("kd.bos.print.");
    /**
     * Built once and shared by all requests; openApi uses its executable validator to check
     * controller arguments against their constraint annotations before the call.
     */
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();
    private final Map<String, Object[]> routes = new HashMap<>();
    /**
     * Open websocket connections and the WebSocketObject each one got in onOpen. It is concurrent
     * because the websocket thread adds and removes entries while the MsgSendFactory transport
     * walks it from HTTP worker threads.
     */
    private final Map<WebSocket, WebSocketObject> sockets = new ConcurrentHashMap<>();
    /**
     * One ClientMsgListener serves every connection; the socket callbacks pass it the connection's
     * own WebSocketObject.
     */
    private final WebSocketListener listener = new ClientMsgListener();
    /**
     * Both servers are set by start and used by stop, so stop must not be called before start.
     */
    private HttpServer http;
    private WebSocketServer ws;

    public static void main(String[] args) throws Exception {
        // The data set path is required; without it the process exits with status 2, and a port
        // that is not a number ends in a NumberFormatException from parseInt.
        if (args.length < 1) {
            System.err.println("usage: PrintHost <data set .json> [port]");
            System.exit(2);
        }
        // The default HTTP port is 8080, which puts the websocket on 8081.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        new PrintHost().start(Path.of(args[0]), port);
        System.out.println("bos-print-service host on http://localhost:" + port + CONTEXT + ", websocket on port " + (port + 1));
    }

    /** The platform's part without the servers: the data set and the module's microservice. */
    public static void boot(Path dataSet) throws IOException {
        // The platform starts on the data set first, because bindContext reads its "context"
        // section for every request.
        Platform.start(dataSet);
        // Registered under the name that microService takes from the first path segment, as in
        // /ierp/msvc/BosPrintService/{method}.
        ServiceFactory.register("BosPrintService", new BosPrintServiceImpl());
    }

    public void start(Path dataSet, int port) throws IOException {
        // boot runs first, so no route or server can answer before the data set and the
        // microservice exist.
        boot(dataSet);
        // Base URL for code that reads domain.contextUrl; it names this server's own localhost
        // port and the /ierp prefix.
        System.setProperty("domain.contextUrl", "http://localhost:" + port + CONTEXT);
        // Only public methods with a post or get mapping become routes; a method that carries both
        // is routed by its post mapping value.
        for (Class<?> controller : List.of(PrintBusinessController.class, PrintClientControler.class, PrintMultiLangController.class)) {
            String base = controller.getAnnotation(ApiMapping.class).value();
            for (Method m : controller.getMethods()) {
                ApiPostMapping post = m.getAnnotation(ApiPostMapping.class);
                ApiGetMapping get = m.getAnnotation(ApiGetMapping.class);
                if (post != null || get != null) {
                    routes.put(base + (post != null ? post.value() : get.value()), new Object[]{controller, m});
                }
            }
        }
        // The transport sends a message for an identify to every open socket whose identifyType,
        // taken from the connect query, equals it. Sockets of other service numbers and closed
        // sockets are skipped, and when no socket matches the message goes nowhere.
        MsgSendFactory.setTransport((identify, msg) -> sockets.forEach((socket, obj) -> {
            if (identify.equals(obj.getIdentifyType()) && socket.isOpen()) {
                socket.send(msg);
            }
        }));
        // Binds to localhost only; a backlog of 0 lets the system choose its default.
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // Eight pool threads handle requests; because handle binds the context for each request, a
        // reused thread never keeps the previous request's user.
        http.setExecutor(Executors.newFixedThreadPool(8));
        // Each context wraps its handler in handle, which binds the context, writes the result and
        // turns any throwable into a JSON error.
        http.createContext(CONTEXT + "/kapi/v2", ex -> handle(ex, () -> openApi(ex)));
        http.createContext(CONTEXT + "/msvc", ex -> handle(ex, () -> microService(ex)));
        http.createContext(CONTEXT + "/tempfile/download.do", ex -> handle(ex, () -> tempFile(ex)));
        http.start();
        // The websocket listens on the next port up; address reuse lets a restart bind that port
        // again while the old socket is still closing.
        ws = new ClientSocketServer(new InetSocketAddress("localhost", port + 1));
        ws.setReuseAddr(true);
        ws.start();
    }

    public void stop() throws InterruptedException {
        // Stops at once without waiting for open exchanges. The pool created in start is then shut
        // down so its threads do not keep the JVM running, and the websocket server gets up to
        // 1000 ms to close.
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdown();
        ws.stop(1000);
    }

    /** Binds a request context from the data set; header "userId" switches the user. */
    public static void bindContext(String userId) {
        // The data set's "context" section supplies tenant, account, user name, org and language;
        // a null userId falls back to the section's own userId.
        JSONObject c = Platform.section("context");
        RequestContext ctx = new RequestContext();
        ctx.setTenantId(c.getString("tenantId"));
        ctx.setAccountId(c.getString("accountId"));
        ctx.setUserId(userId != null ? userId : c.getString("userId"));
        ctx.setUserName(c.getString("userName"));
        // getLongValue yields 0 when the section has no orgId.
        ctx.setOrgId(c.getLongValue("orgId"));
        // The language defaults to zh_CN when the section has none.
        ctx.setLang(Lang.from(c.getString("lang") == null ? "zh_CN" : c.getString("lang")));
        RequestContext.set(ctx);
        // Runs for every request and websocket event, so an execute context left by an earlier
        // call on the same pooled thread is dropped before this one runs.
        ExecuteContext.remove();
    }

    /**
     * Works like Supplier but may throw checked exceptions, so handlers can let IOException and
     * reflection exceptions reach handle's catch.
     */
    private interface Body {
        Object run() throws Exception;
    }

    private void handle(HttpExchange ex, Body body) throws IOException {
        try {
            // A "userId" header switches the user for this request only.
            bindContext(ex.getRequestHeaders().getFirst("userId"));
            Object result = body.run();
            // Only a CustomApiResult can carry a file; the map that microService returns and the
            // bytes of a temp file leave data null.
            Object data = result instanceof CustomApiResult ? ((CustomApiResult<?>) result).getData() : null;
            if (data instanceof OpenApiFile) {
                OpenApiFile file = (OpenApiFile) data;
                // isDownload chooses attachment or inline. The name is URL-encoded as UTF-8 in the
                // filename* form, so names with non-ASCII letters survive the header.
                ex.getResponseHeaders().set("Content-Disposition", (file.isDownload() ? "attachment" : "inline")
                        + "; filename*=UTF-8''" + java.net.URLEncoder.encode(file.getFileName(), StandardCharsets.UTF_8));
                // A file whose data is null is answered with an empty 200 body.
                reply(ex, 200, file.getContentType(), file.getData() == null ? new byte[0] : file.getData());
            } else if (result instanceof byte[]) {
                // Temp-file downloads arrive here as raw bytes.
                reply(ex, 200, "application/octet-stream", (byte[]) result);
            } else {
                // Everything else, including CustomApiResult and microService's {"data": ...} map,
                // is written as fastjson JSON.
                reply(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            // m.invoke wraps the controller's or service's own exception in
            // InvocationTargetException; unwrapping one level reports that exception's class and
            // message instead.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            JSONObject err = new JSONObject();
            err.put("error", cause.getClass().getSimpleName());
            err.put("message", cause.getMessage());
            // IllegalArgumentException, which this class throws for unknown routes, wrong HTTP
            // methods and bad arguments, gives 400; any other throwable gives 500. Both come back
            // as {"error": simple class name, "message": ...}.
            reply(ex, cause instanceof IllegalArgumentException ? 400 : 500, "application/json;charset=utf-8",
                    err.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Headers and length have to be set before the body stream is opened; closing the stream in
     * try-with-resources ends the exchange.
     */
    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Splits on & and decodes names and values as UTF-8. A pair with no '=' or an empty name is
     * dropped, and a repeated name keeps its last value: a=1&b&=x&a=2 gives {a=2}. A null query
     * gives an empty map.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /**
     * Reads the whole body as UTF-8 and trims it, so a body of only whitespace counts as empty for
     * openApi and microService.
     */
    private static String bodyText(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    /** OpenAPI: the @ApiRequestBody parameter gets the JSON body, @ApiParam ones a query parameter or body field. */
    private Object openApi(HttpExchange ex) throws Exception {
        // The route key is the path after /ierp/kapi/v2, the same form start built from
        // @ApiMapping plus the method mapping.
        String path = ex.getRequestURI().getPath().substring((CONTEXT + "/kapi/v2").length());
        Object[] route = routes.get(path);
        if (route == null) {
            throw new IllegalArgumentException("no api " + path);
        }
        Method m = (Method) route[1];
        // GET-mapped methods answer only GET and post-mapped ones answer only other methods; a
        // mismatch gives 400.
        if ((m.getAnnotation(ApiGetMapping.class) != null) != "GET".equals(ex.getRequestMethod())) {
            throw new IllegalArgumentException(path + " does not answer " + ex.getRequestMethod());
        }
        String text = bodyText(ex);
        // fastjson2 parses an object body into a JSONObject, which is a Map and so feeds the field
        // lookup below; an empty body becomes null.
        Object body = text.isEmpty() ? null : com.alibaba.fastjson2.JSON.parse(text);
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        Parameter[] params = m.getParameters();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            Parameter p = params[i];
            Object raw;
            ApiRequestBody apiBody = p.getAnnotation(ApiRequestBody.class);
            if (apiBody != null) {
                raw = body;
            } else {
                // A query parameter wins over a body field of the same name. The names come from
                // reflection, so they match the request only when the controller's class file
                // keeps its parameter names.
                raw = query.containsKey(p.getName()) ? query.get(p.getName())
                        : body instanceof Map ? ((Map<?, ?>) body).get(p.getName()) : null;
            }
            ApiParam apiParam = p.getAnnotation(ApiParam.class);
            // A missing value is refused only when its annotation marks it required; otherwise
            // convert turns null into false, 0 or null according to the parameter type.
            if (raw == null && (apiParam != null && apiParam.required() || apiBody != null && apiBody.required())) {
                throw new IllegalArgumentException(p.getName() + " is required");
            }
            // Conversion uses the generic parameter type, so a List or Map parameter gets its
            // declared element types.
            args[i] = convert(raw, p.getParameterizedType());
        }
        // Every request gets a fresh controller, built through its no-argument constructor.
        Object controller = ((Class<?>) route[0]).getDeclaredConstructor().newInstance();
        Set<ConstraintViolation<Object>> violations = VALIDATOR.forExecutables().validateParameters(controller, m, args);
        if (!violations.isEmpty()) {
            // The violation texts are sorted before being joined with "; ", so the 400 message
            // does not depend on the validator's order.
            throw new IllegalArgumentException(violations.stream()
                    .map(v -> v.getPropertyPath() + " " + v.getMessage()).sorted().collect(Collectors.joining("; ")));
        }
        // Because of this cast, a controller method that returns any other type ends in a 500.
        return (CustomApiResult<?>) m.invoke(controller, args);
    }

    /** Microservices by name: POST /ierp/msvc/{service}/{method} with a JSON array of the arguments. */
    private Object microService(HttpExchange ex) throws Exception {
        // The path after /ierp/msvc/ splits into service and method, so
        // /ierp/msvc/BosPrintService/doPrint gives [BosPrintService, doPrint]; any further
        // segments are ignored.
        String[] parts = ex.getRequestURI().getPath().substring((CONTEXT + "/msvc/").length()).split("/");
        Object service = ServiceFactory.getService(parts[0]);
        if (service == null || parts.length < 2) {
            throw new IllegalArgumentException("no service " + String.join("/", parts));
        }
        String text = bodyText(ex);
        // The arguments are a JSON array in the body; an empty body means a call with no
        // arguments.
        List<Object> args = text.isEmpty() ? List.of() : com.alibaba.fastjson2.JSON.parseArray(text);
        for (Method m : service.getClass().getMethods()) {
            // Calls the first public, non-bridge method found with this name and exactly as many
            // parameters as array elements; overloads are told apart only by their argument count.
            if (m.getName().equals(parts[1]) && !m.isBridge() && m.getParameterCount() == args.size()) {
                Type[] types = m.getGenericParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Each element is converted to the generic type of its parameter, in order.
                    values[i] = convert(args.get(i), types[i]);
                }
                // The return value is wrapped as {"data": value}, which handle writes as JSON; a
                // void method yields data null.
                Map<String, Object> result = new HashMap<>();
                result.put("data", m.invoke(service, values));
                return result;
            }
        }
        throw new IllegalArgumentException("no method " + parts[1] + " with " + args.size() + " arguments");
    }

    private Object tempFile(HttpExchange ex) throws IOException {
        // Rebuilds the relative download key from the raw, still-encoded query, so ?id=7 becomes
        // tempfile/download.do?id=7, and asks the temp-file cache for that key.
        String url = "tempfile/download.do?" + ex.getRequestURI().getRawQuery();
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
            // A null stream means the cache has no file under that key, which gives 400.
            if (in == null) {
                throw new IllegalArgumentException("no temp file " + url);
            }
            // The stream is closed by try-with-resources after reading, and the bytes go out as
            // application/octet-stream.
            return in.readAllBytes();
        }
    }

    /**
     * Null becomes false for boolean, 0 for int and long, and null for every other type. A String
     * bound for a String parameter passes through unchanged. Anything else is written to JSON and
     * read back as the target type with AUTO_TYPE: a query value "2" for an int parameter reaches
     * fastjson2 as the JSON string "2", and a parsed JSON array becomes the declared List type.
     */
    private static Object convert(Object raw, Type type) {
        if (raw == null) {
            return type == boolean.class ? false : type == int.class || type == long.class ? 0 : null;
        }
        return raw instanceof String && type == String.class ? raw
                : com.alibaba.fastjson2.JSON.parseObject(com.alibaba.fastjson2.JSON.toJSONString(raw), type, AUTO_TYPE);
    }

    /** The print client's websocket: identifyType is the service number. */
    private class ClientSocketServer extends WebSocketServer {

        ClientSocketServer(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            // The descriptor is the handshake's path and query, so /?identifyType=S1 gives S1;
            // with no query or no identifyType the identify is the empty string.
            String desc = handshake.getResourceDescriptor();
            String identify = query(desc.contains("?") ? desc.substring(desc.indexOf('?') + 1) : null).getOrDefault("identifyType", "");
            // The connection id is the connection's identity hash written in hex.
            WebSocketObject obj = new WebSocketObject(Integer.toHexString(System.identityHashCode(conn)), identify);
            // The socket is stored before the listener runs, so a reply the listener sends on
            // connect can already reach it through the transport.
            sockets.put(conn, obj);
            // Websocket events always run as the data set's default user.
            bindContext(null);
            listener.onConnect(obj);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            bindContext(null);
            // Passes the WebSocketObject that onOpen stored for this connection.
            listener.onMessage(sockets.get(conn), message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            // The entry is removed first, so later broadcasts skip it. The listener's onClose runs
            // only for a registered connection, so a repeated close fires once.
            WebSocketObject obj = sockets.remove(conn);
            if (obj != null) {
                bindContext(null);
                listener.onClose(obj);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            // Errors are only logged; the connection's entry stays until onClose.
            System.err.println("websocket: " + ex);
        }

        /**
         * Required by WebSocketServer; there is nothing to do on start.
         */
        @Override
        public void onStart() {
        }
    }
}
