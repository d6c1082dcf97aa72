/*
 * Starts a sample print host on a free local port before each test and stops it after each one.
 * Between those steps the tests send raw HTTP POSTs with the JDK client to its OpenAPI and
 * microservice paths under the shared base URL. One test checks that template ids from the sample
 * data set and a formula result come back as JSON. The other checks that requests missing a
 * required parameter or body get status 400 with the missing item named in the body, while a
 * complete request gets 200.
 */
package kd.bos.print.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.print.example.PrintHost;

/**
 * 示例宿主：OpenAPI控制器与微服务按名称在HTTP上应答.
 */
public class PrintHostTest {

    private final PrintHost host = new PrintHost();
    private String base;

    @Before
    public void startHost() throws Exception {
        int port;
        // Port 0 lets the operating system pick a free port, and the socket is closed on leaving
        // the block so the host can bind that same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        host.start(Path.of("example/data/sample.json"), port);
        // Every request path is appended to this base, which carries the /ierp context path.
        base = "http://localhost:" + port + "/ierp";
    }

    @After
    public void stopHost() throws Exception {
        host.stop();
    }

    private HttpResponse<String> post(String path, String body) throws Exception {
        // An empty body still goes out as a POST. The calls with "" rely on this, because their
        // parameters travel in the query string.
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + path)).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void servesOpenApiAndMicroservicesFromTheDataSet() throws Exception {
        JSONObject tpls = JSON.parseObject(post("/kapi/v2/kdprint/lang/queryTplIds?appId=demo", "").body());
        assertEquals("demo_so_new", tpls.getJSONObject("data").getJSONArray("demo_salesorder").getJSONObject(0).getString("number"));
        // The microservice body is a JSON array whose first element lists the expression. The
        // expected "7" is 1 + (2*3), which shows that multiplication binds before addition.
        String formula = post("/msvc/BosPrintService/formulaResolution", "[[\"1+2*3\"], \"execute\", \"6.0\"]").body();
        assertEquals("7", JSON.parseObject(formula).getString("data"));
    }

    @Test
    public void refusesMissingParametersAndInvalidBodies() throws Exception {
        // The body has a taskId but no attachId, so the refusal must name attachId.
        HttpResponse<String> response = post("/kapi/v2/kdprint/comm/downloadAttach", "{\"taskId\":\"1\"}");
        assertEquals(400, response.statusCode());
        assertTrue(response.body(), response.body().contains("attachId"));
        response = post("/kapi/v2/kdprint/client/updateTaskStatus?status=true", "");
        assertEquals(400, response.statusCode());
        assertTrue(response.body(), response.body().contains("taskId"));
        response = post("/kapi/v2/kdprint/comm/execPrint", "");
        assertEquals(400, response.statusCode());
        assertTrue(response.body(), response.body().contains("printWork is required"));
        // With serviceNumber in the query string, queryTask has what it needs and answers 200.
        assertEquals(200, post("/kapi/v2/kdprint/client/queryTask?serviceNumber=OFFICE-1", "").statusCode());
    }
}
