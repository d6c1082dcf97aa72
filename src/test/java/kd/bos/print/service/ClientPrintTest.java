/*
 * Drives client printing and the print client API against one data set. Before each test the
 * microservice is registered, the messages MsgSendFactory recorded are cleared, a WebSocketObject
 * for service number OFFICE-1 connects through ClientMsgListener, and its printer is reported
 * idle. Print calls go through BosPrintServiceImpl or BosPrintServiceHelper, and the jobs they
 * push are read back from MsgSendFactory.sent() as pairs of service number and text. Results are
 * checked through database rows, through downloads by PrintClientControler, and through open file
 * descriptors that show each download closed its temp file.
 */
package kd.bos.print.service;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.msgjet.MsgSendFactory;
import kd.bos.msgjet.websocket.WebSocketObject;
import kd.bos.platform.Platform;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.helper.ClientMsgListener;
import kd.bos.print.service.provider.ClientScptServiceProvider;
import kd.bos.print.service.util.PrintClientUtil;
import kd.bos.print.service.util.PrintClientUtil.PrinterStatus;
import kd.bos.print.service.webapi.ClientPrinterParam;
import kd.bos.print.service.webapi.DelPrinterParam;
import kd.bos.print.service.webapi.PrintClientControler;
import kd.bos.service.ServiceFactory;
import kd.bos.svc.acl.AclAdapter;

/** Issue 5: client printing and the print client API (service OFFICE-1, printer 5001 'HP LaserJet'). */
public class ClientPrintTest extends PrintTestSupport {
    /**
     * 121 seconds in milliseconds; subtracting it from the current time plants a heartbeat or
     * printer status that the module ignores, as the two tests using it assert.
     */
    private static final long STALE = 121_000;
    private final PrintClientControler api = new PrintClientControler();
    private final ClientMsgListener listener = new ClientMsgListener();
    /**
     * The connected client as the listener sees it: connection id ws-office with service number
     * OFFICE-1.
     */
    private final WebSocketObject office = new WebSocketObject("ws-office", "OFFICE-1");

    @Before
    public void clientConnectedAndIdle() {
        // Runs in order: service registered, recorded messages cleared, client connected, printer
        // reported idle.
        ServiceFactory.register("BosPrintService", new BosPrintServiceImpl());
        MsgSendFactory.sent().clear();
        listener.onConnect(office);
        printerStatus(0);
    }

    private void printerStatus(int busy) {
        // info maps a printer name to its busy flag; 1 marks the printer busy and 0 idle, as
        // busyPrinterRefusedUntilIdleOrStale shows.
        listener.onMessage(office, "{\"type\":\"printerStatus\",\"info\":{\"HP LaserJet\":" + busy + "}}");
    }

    private static PrintWork so(String expType) {
        // Builds a print of order 100001 with its template; expType picks the output: client push,
        // scpt attachment or pdf.
        return work(expType, "demo_salesorder", "tpl_so_new", 100001L);
    }

    private static String clientPrint() {
        // Printer 5001 belongs to OFFICE-1, so the job is pushed to that client; doPrint returns
        // the task id.
        PrintWork w = so("client");
        w.setPrinterId("5001");
        return new BosPrintServiceImpl().doPrint(null, w);
    }

    private static List<JSONObject> jobs() {
        // Keeps only messages to OFFICE-1 that carry a taskId, which leaves out connect replies
        // and other traffic.
        return MsgSendFactory.sent().stream().filter(m -> "OFFICE-1".equals(m[0]) && m[1].contains("taskId"))
                .map(m -> JSON.parseObject(m[1])).collect(Collectors.toList());
    }

    private static String pdfOf(JSONObject job) throws Exception {
        // A job's info field holds the PDF in Base64.
        return pdfText(Base64.getDecoder().decode(job.getString("info")));
    }

    private static JSONObject json(byte[] bytes) {
        return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private static List<Object> row(String sql, Object... args) {
        // Returns the first row as a list of column values, or an empty list when nothing matches;
        // the tests use the empty list to mean the row is gone.
        return DB.query(DBRoute.basedata, sql, args, rs -> {
            List<Object> r = new ArrayList<>();
            if (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    r.add(rs.getObject(i));
                }
            }
            return r;
        });
    }

    private static int printCount() {
        return ((Number) row("select fprintcount from t_demo_so where fid = 100001").get(0)).intValue();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds, for results that listener
        // messages produce later, then asserts once more.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void refused(String message, String printerId) {
        try {
            // The call must fail with a RuntimeException carrying exactly this message; returning
            // normally fails the test.
            BosPrintServiceHelper.doPrintDirect(printerId, so("pdf"));
            fail();
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private static void cachePut(String type, String key, String value) {
        // Writes straight into the CachePrtRegion region, where tests plant heartbeats and printer
        // statuses.
        AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion").put(type, key, value);
    }

    /** Open files of this process that are the temp file of the given "..&id=.." address. */
    private static long openHandles(String url) throws IOException {
        // Takes the value of the id parameter, so k=x&id=ab12&n=1 gives ab12; an address without
        // &id= is used whole.
        String id = url.replaceAll(".*&id=([^&]*).*", "$1");
        // Each entry under /proc/self/fd is a symbolic link to an open file of this process, so
        // the test needs Linux. A link that cannot be read counts as no match.
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().contains(id);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    private static Map<String, Object> printer(String address, String name) {
        // Uses the two keys addPrinter reads: printeraddress and name.
        return Map.of("printeraddress", address, "name", name);
    }

    private static Map<Object, Object> names(ClientPrinterParam q) {
        // Maps address to name; toMap throws on a repeated address, so a duplicated printer also
        // fails the test.
        return q.getPrinters().stream().collect(Collectors.toMap(m -> m.get("printeraddress"), m -> m.get("name")));
    }

    @Test
    public void clientJobPushedAndResultSaved() throws Exception {
        String taskId = clientPrint();
        JSONObject job = jobs().get(0);
        // A small job goes as type J0 with the PDF inline in info, unlike the J1 job in
        // largeJobSentAsFileToDownload.
        assertEquals(List.of(taskId, "J0", "HP LaserJet", true), List.of(job.getString("taskId"), job.getString("type"),
                job.getString("printer"), job.getBooleanValue("end")));
        assertTrue(pdfOf(job).contains("SO-0001"));
        // The result row records service number, printer, export type "client" and status A for
        // the task.
        assertEquals(List.of("OFFICE-1", "HP LaserJet", "client", "A"),
                row("select fservicen, fprinter, fexptype, fstatus from t_svc_printresult where ftaskid = ?", taskId));
    }

    @Test
    public void scptJobsListedAndDownloaded() throws Exception {
        // An scpt print pushes nothing to the client; it leaves one attachment, and downloadRc
        // turns the attachment's id into the job JSON.
        String taskId = new BosPrintServiceImpl().doPrint(null, so("scpt"));
        List<PrtAttach.AttachDetail> details = BosPrintServiceHelper.getPrtAttach(taskId, "scpt").getAttachDetail();
        assertEquals(1, details.size());
        JSONObject job = json(api.downloadRc(details.get(0).getAttachId(), "scpt").getData().getData());
        // The cache field "0" under the task key holds the temp file's address, and no descriptor
        // for its id may stay open after the download.
        assertEquals(0, openHandles((String) AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion")
                .get(ClientScptServiceProvider.getTaskKey(taskId), "0")));
        assertEquals(taskId, job.getString("taskId"));
        assertTrue(pdfOf(job).contains("SO-0001"));
        assertTrue(jobs().isEmpty());
    }

    @Test
    public void printDirectToNewAndOldPrinters() throws Exception {
        // 5001 is a client printer, so the job is pushed to OFFICE-1.
        BosPrintServiceHelper.doPrintDirect("5001", so("pdf"));
        assertEquals("HP LaserJet", jobs().get(0).getString("printer"));

        // 5002 takes the other path: a t_cts_printtask row with service id 4002, its printer
        // address and the attachment's file path, and that file holds the PDF.
        String path = BosPrintServiceHelper.doPrintDirect("5002", so("pdf")).getAttachDetail().get(0).getFilePath();
        assertEquals(List.of(4002L, "Epson LQ", path), row("select fserviceid, fprinteraddress, ffilepath from t_cts_printtask"));
        assertTrue(pdfText(BosPrintServiceHelper.getFileInputStream(path)).contains("SO-0001"));
    }

    @Test
    public void addQueryAndDeletePrinters() {
        ClientPrinterParam p = new ClientPrinterParam();
        p.setServiceNumber("OFFICE-1");
        p.setServiceName("Front office");
        // Adds two printers to OFFICE-1; the first address is already known, so this renames that
        // printer.
        p.setPrinters(List.of(printer("HP LaserJet", "Laser renamed"), printer("Canon X", "Canon")));
        assertTrue(api.addPrinter(p).getStatus());
        // A second add that gives only an address keeps the earlier name, as the query below
        // shows.
        p.setPrinters(List.of(Map.of("printeraddress", "Canon X")));
        assertTrue(api.addPrinter(p).getStatus());
        // An unknown service number creates a new service with its name and printers.
        p.setServiceNumber("NEW-1");
        p.setServiceName("Warehouse");
        p.setPrinters(List.of(printer("Zebra", "Labels")));
        assertTrue(api.addPrinter(p).getStatus());

        ClientPrinterParam q = api.queryPrinter("OFFICE-1").getData();
        assertEquals("Front office", q.getServiceName());
        // Two printers, not three: adding the same address again made no new entry.
        assertEquals(2, q.getPrinters().size());
        assertEquals(Map.of("HP LaserJet", "Laser renamed", "Canon X", "Canon"), names(q));
        assertEquals(Map.of("Zebra", "Labels"), names(api.queryPrinter("NEW-1").getData()));

        DelPrinterParam d = new DelPrinterParam();
        d.setServiceNumber("OFFICE-1");
        // Deletion goes by printer address within the service.
        d.setPrinters(List.of("Canon X"));
        assertTrue(api.delPrinter(d).getStatus());
        assertEquals(Map.of("HP LaserJet", "Laser renamed"), names(api.queryPrinter("OFFICE-1").getData()));
    }

    @Test
    public void downloadFontAndImage() throws Exception {
        // The font resource must come back byte for byte as this system font file, so the test
        // needs that file installed.
        byte[] font = Files.readAllBytes(Path.of("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
        assertArrayEquals(font, api.downloadRc("dejavu", "font").getData().getData());
        byte[] image = api.downloadRc("2001", "image").getData().getData();
        // Bytes 1 to 3 of any PNG file are the letters PNG, so this checks that resource 2001 is a
        // PNG image.
        assertEquals("PNG", new String(image, 1, 3, StandardCharsets.US_ASCII));
    }

    @Test
    public void statusUpdateCountsPrintOnceAndQueryTaskListsRecent() throws Exception {
        // Plants a three-day-old result row with status B for OFFICE-1; queryTask must leave it
        // out.
        DB.execute(DBRoute.basedata, "insert into t_svc_printresult (fid, ftaskid, fservicen, fexptype, fstatus, fcreatetime)"
                + " values (1, '1', 'OFFICE-1', 'client', 'B', DATEADD('DAY', -3, CURRENT_TIMESTAMP))", null);
        String taskId = clientPrint();
        // Reporting success twice still counts only one print.
        assertTrue(api.updateTaskStatus(taskId, true).getStatus());
        assertTrue(api.updateTaskStatus(taskId, true).getStatus());
        assertEquals(1, printCount());
        List<Map<String, Object>> tasks = api.queryTask("OFFICE-1").getData().getTaskList();
        // Only the new task is listed, with status B after the success report.
        assertEquals(List.of(taskId, "B"), List.of(tasks.get(0).get("taskId"), tasks.get(0).get("status")));
        assertEquals(1, tasks.size());

        // A failure report moves the row to status C and leaves the count at 1.
        api.updateTaskStatus(taskId, false);
        assertEquals(List.of("C"), row("select fstatus from t_svc_printresult where ftaskid = ?", taskId));
        assertEquals(1, printCount());
    }

    @Test
    public void statusAnsweredWhileSendingStays() {
        // This transport answers every job at once with a failure report, so the status is written
        // while the print is still being sent.
        MsgSendFactory.setTransport((identify, msg) -> api.updateTaskStatus(JSON.parseObject(msg).getString("taskId"), false));
        try {
            String taskId = clientPrint();
            Map<String, Object> task = api.queryTask("OFFICE-1").getData().getTaskList().get(0);
            // The answer given during sending is kept: status C is not overwritten when doPrint
            // finishes.
            assertEquals(List.of(taskId, "C"), List.of(task.get("taskId"), task.get("status")));
        } finally {
            // Cleared in finally, so the answering transport cannot leak into later tests even
            // when an assertion fails.
            MsgSendFactory.setTransport(null);
        }
    }

    @Test
    public void websocketListener() throws Exception {
        // onConnect in the setup has already answered the client with a connectedPong.
        assertTrue(MsgSendFactory.sent().stream().anyMatch(m -> "OFFICE-1".equals(m[0]) && m[1].contains("connectedPong")));
        // Text that is not JSON and a heartPing are both taken without an exception, and the
        // heartbeat keeps the client online.
        listener.onMessage(office, "not json");
        listener.onMessage(office, "{\"type\":\"heartPing\"}");
        assertTrue(PrintClientUtil.clientIsOnline("OFFICE-1", "B"));

        String taskId = clientPrint();
        // An updateStatus message takes effect later, hence the await on the print count.
        listener.onMessage(office, "{\"type\":\"updateStatus\",\"taskId\":\"" + taskId + "\",\"status\":true}");
        await(() -> printCount() == 1);

        // A 40-day-old row with disk type 2 is what clearTask removes, while the fresh task's row
        // must stay.
        DB.execute(DBRoute.basedata, "insert into t_svc_printresult (fid, ftaskid, fdisktype, fcreatetime)"
                + " values (1, '1', '2', DATEADD('DAY', -40, CURRENT_TIMESTAMP))", null);
        listener.onMessage(office, "{\"type\":\"clearTask\"}");
        await(() -> row("select fid from t_svc_printresult where fid = 1").isEmpty());
        assertFalse(row("select fid from t_svc_printresult where ftaskid = ?", taskId).isEmpty());

        // Closing the connection takes the client offline.
        listener.onClose(office);
        assertFalse(PrintClientUtil.clientIsOnline("OFFICE-1", "B"));
    }

    @Test
    public void staleHeartbeatIsOfflineUntilTouched() {
        // Plants the OFFICE-1 heartbeat STALE ms in the past under the cache key this test uses.
        cachePut("pclient_beat_1700000000000000001", "OFFICE-1", String.valueOf(System.currentTimeMillis() - STALE));
        refused("打印客户端不在线。", "5001");
        // touchServer refreshes the heartbeat and brings the client back online.
        assertTrue(api.touchServer("OFFICE-1").getStatus());
        assertTrue(PrintClientUtil.clientIsOnline("OFFICE-1", "B"));
    }

    @Test
    public void busyPrinterRefusedUntilIdleOrStale() {
        // Busy flag 1 makes a direct print to 5001 refused; reporting 0 frees the printer again.
        printerStatus(1);
        refused("当前打印机繁忙，请稍后再试。", "5001");
        printerStatus(0);
        assertEquals(PrinterStatus.idle, PrintClientUtil.printerStatus("OFFICE-1", "HP LaserJet", "B"));
        // A busy status planted as "time:1" with a stale time is read as idle.
        cachePut("OFFICE-1", "HP LaserJet", (System.currentTimeMillis() - STALE) + ":1");
        assertEquals(PrinterStatus.idle, PrintClientUtil.printerStatus("OFFICE-1", "HP LaserJet", "B"));
    }

    @Test
    public void largeJobSentAsFileToDownload() throws Exception {
        // Lowers this parameter to 1000 so the order's job goes over it.
        Platform.section("params").put("ClientCaptain_MaxJobSize", "1000");
        String taskId = clientPrint();
        JSONObject job = jobs().get(0);
        // A large job is sent as type J1 with no info. Its jobName is the Base64 of the temp
        // file's address, and downloadRc with type tpl turns that name into the full job.
        assertEquals("J1", job.getString("type"));
        assertNull(job.get("info"));
        JSONObject full = json(api.downloadRc(job.getString("jobName"), "tpl").getData().getData());
        // The download must have closed the temp file.
        assertEquals(0, openHandles(new String(Base64.getDecoder().decode(job.getString("jobName")), StandardCharsets.UTF_8)));
        assertEquals(taskId, full.getString("taskId"));
        assertTrue(pdfOf(full).contains("SO-0001"));
    }

    @Test
    public void mistakes() {
        ClientPrinterParam p = new ClientPrinterParam();
        p.setServiceName("Depot");
        p.setPrinters(List.of());
        // Each call pins the exact message for one bad input: first a missing service number, then
        // the service name given to NEW-2, then an unknown service number on delete.
        assertEquals("打印客户端服务编码不可为空。", api.addPrinter(p).getMessage());
        p.setServiceNumber("NEW-2");
        p.setServiceName("Back office");
        assertEquals("办公点名称被占用，请重新输入。", api.addPrinter(p).getMessage());
        DelPrinterParam d = new DelPrinterParam();
        d.setServiceNumber("NOPE");
        d.setPrinters(List.of("x"));
        assertEquals("删除失败，打印服务编码number=NOPE不存在。", api.delPrinter(d).getMessage());
        // An unknown scpt attachment and an unknown font both answer error code 602.
        assertEquals("602", api.downloadRc("123_7", "scpt").getErrorCode());
        assertEquals("602", api.downloadRc("nofont", "font").getErrorCode());
        // Printer id 999 has no print service, so the direct print is refused.
        refused("获取打印服务失败，请检查printerId。", "999");
    }
}
