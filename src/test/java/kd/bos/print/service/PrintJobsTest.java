/*
 * Runs print jobs on the platform that PrintTestSupport boots from the sample data set. The tests
 * call BosPrintServiceImpl and PrintBusinessController directly and read each produced PDF back as
 * text to check its content. A print returns a task id, which BosPrintServiceHelper resolves to
 * the stored attachment, its files and its disk type. Several tests change per-request state in
 * ExecuteContext (the preview flag, the plugin proxy) or rebind the context with
 * PrintHost.bindContext, so the order of those calls within a test decides what the next print
 * sees.
 */
package kd.bos.print.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.print.api.FileStorageType;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.example.PrintHost;
import kd.bos.print.service.webapi.PrintAttachParam;
import kd.bos.print.service.webapi.PrintBusinessController;

/**
 * 打印为PDF、预览、导出、停止及任务结果.
 */
public class PrintJobsTest extends PrintTestSupport {

    /**
     * The instance field is shared by the test methods and the plugin callbacks, which call
     * stopPrint on it.
     */
    private final BosPrintServiceImpl service = new BosPrintServiceImpl();

    /**
     * Looks up the attachment record of a task, opens only its first file using the stored path
     * and disk type, and returns that file's text.
     */
    private static String printed(String taskId) throws Exception {
        PrtAttach attach = BosPrintServiceHelper.getPrtAttach(taskId);
        PrtAttach.AttachDetail detail = attach.getAttachDetail().get(0);
        return pdfText(BosPrintServiceHelper.getFileInputStream(detail.getFilePath(), attach.getDiskType()));
    }

    /**
     * Returns the template's fversion, or null when no row exists. The tests read "" as not
     * upgraded and "1.0" as upgraded.
     */
    private static String tplVersion(String tplId) {
        return DB.query(DBRoute.basedata, "select fversion from t_svc_printmeta where fid=?", new Object[]{tplId},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    @Test
    public void printsBillsWithEveryConvertedFieldType() throws Exception {
        // 附件已不存在的附件行不打印
        DB.update(DBRoute.basedata, "insert into t_demo_so_attachments (fpkid, fid, fbasedataid) values (2, 100002, 99)", new Object[0]);
        // Both bills go into one task, so one PDF holds the values of SO-0001 and SO-0002. The
        // list checks formatted output such as the grouped amount "1,234.50", four decimals in
        // "0.1300", multi-select values joined by ";" and a date-time down to seconds.
        String text = printed(service.doPrint(null, work("pdf", "demo_salesorder", "tpl_so_new", 100001L, 100002L)));
        for (String value : new String[]{"SO-0001", "2026-12-01", "Acme Trading", "C001", "Audited", "1,234.50", "0.1300", "VIP;Export",
                "2026-12-01 08:45:10", "contract.pdf", "Steel bolt M8", "984.50", "Manager approval", "please approve", "ok, approved",
                "SO-0002", "Blue River Ltd", "Saved", "Paint, blue"}) {
            assertTrue(value, text.contains(value));
        }
    }

    @Test
    public void oldTemplateQueriesWithoutUpgradeWhileCompleteOneIsUpgraded() throws Exception {
        // Goes through the controller, whose result carries the task id. Printing with the old
        // template must not write a version.
        CustomApiResult<PrtAttach> result = new PrintBusinessController().execPrint(work("pdf", "demo_salesorder", "tpl_so_old", 100001L));
        String text = printed(result.getData().getTaskId());
        assertTrue(text, text.contains("SO-0001") && text.contains("C001"));
        assertEquals("", tplVersion("tpl_so_old"));

        // Sets the preview flag on the current context, and the preview of tpl_so_v0 must also
        // leave its version at "".
        ExecuteContext.get().setPreview(true);
        service.doPreview(work("pdf", "demo_salesorder", "tpl_so_v0", 100002L));
        assertEquals("", tplVersion("tpl_so_v0"));
        // Rebinds the request context before a normal print, and only after that print is the
        // version expected to be "1.0".
        PrintHost.bindContext(null);
        assertTrue(printed(service.doPrint(null, work("pdf", "demo_salesorder", "tpl_so_v0", 100002L))).contains("Blue River Ltd"));
        assertEquals("1.0", tplVersion("tpl_so_v0"));
    }

    @Test
    public void printsReportRowsAndFilter() throws Exception {
        // A report task carries a page id instead of bill ids; work is called with no pk ids,
        // which gives an empty list.
        PrintWork work = work("pdf", "demo_salesreport", "tpl_rpt");
        work.getTaskList().get(0).setPageId("rpt-page-1");
        String text = printed(service.doPrint(null, work));
        assertTrue(text, text.contains("2026-11") && text.contains("Blue River Ltd") && text.contains("1280.50"));
    }

    @Test
    public void previewUrlAndExportedBytesHoldThePdf() throws Exception {
        String url = service.doPreview(work("pdf", "demo_salesorder", "tpl_so_new", 100002L));
        // The preview result is a download URL, not a task id. Cutting everything before
        // "tempfile/" leaves the relative path that the one-argument getFileInputStream reads.
        assertTrue(url, url.startsWith("http://localhost:8080/ierp/tempfile/download.do?"));
        String path = url.substring(url.indexOf("tempfile/"));
        assertTrue(pdfText(BosPrintServiceHelper.getFileInputStream(path)).contains("SO-0002"));

        PrintHost.bindContext(null);
        // exportPdf takes the task list and a locale and returns the PDF bytes directly rather
        // than storing an attachment.
        byte[] pdf = service.exportPdf(List.copyOf(work("pdf", "demo_salesorder", "tpl_so_new", 100001L).getTaskList()), "zh_CN");
        assertTrue(pdfText(pdf).contains("SO-0001"));
    }

    @Test
    public void stopPrintStopsTheRunningTask() {
        // The plugin stops the current task from inside beforeLoadData, so the stop lands while
        // the task is running. doPrint must then throw PrintException with code "6", and reaching
        // fail means the task printed anyway.
        PrintPluginProxy proxy = new PrintPluginProxy();
        proxy.addPlugin(new PrintPluginProxy.Plugin() {
            @Override
            public void beforeLoadData(BeforeLoadDataEvent evt) {
                service.stopPrint(ExecuteContext.get().getTaskId());
            }
        });
        ExecuteContext.get().setPluginProxy(proxy);
        try {
            service.doPrint(null, work("pdf", "demo_salesorder", "tpl_so_new", 100001L, 100002L));
            fail("stopped task printed");
        } catch (PrintException e) {
            assertEquals("6", e.getCode());
        }
    }

    @Test
    public void totalPageCountPassNumbersPagesAcrossTheTask() throws Exception {
        PrintWork work = work("pdf", "demo_salesorder", "tpl_so_new", 100001L, 100002L);
        // Page number type "1" and the ext param calculateTotalPage ask for numbering across the
        // whole task. The two bills show "1/2" and "2/2", and a "1/1" would mean each bill was
        // numbered on its own.
        work.setPageNumType("1");
        work.setExtParam(Map.of("calculateTotalPage", "true"));
        String text = printed(service.doPrint(null, work));
        assertTrue(text, text.contains("1/2") && text.contains("2/2") && !text.contains("1/1"));

        // 总页数预计算失败时，正式打印仍按原任务输出文件
        PrintPluginProxy proxy = new PrintPluginProxy();
        proxy.addPlugin(new PrintPluginProxy.Plugin() {
            @Override
            public void beforeLoadData(BeforeLoadDataEvent evt) {
                // The plugin throws only while the context is in the page-count pass, so the
                // normal pass runs untouched.
                if (ExecuteContext.get().isCalculateTotalPage()) {
                    throw new IllegalStateException("count pass failed");
                }
            }
        });
        ExecuteContext.get().setPluginProxy(proxy);
        assertTrue(printed(service.doPrint(null, work)).contains("SO-0002"));
    }

    @Test
    public void mergePrintPutsAllBillsRowsInOneGrid() throws Exception {
        // Turns on merge printing for grid g1 of the loaded metadata. The task then gets that
        // metadata object with tplId null, so this changed copy is what gets printed.
        PrintMetadata metadata = MetadataUtil.getMetadata("tpl_so_new", "zh_CN");
        for (Control control : metadata.getPages().get(0)) {
            if (control instanceof DataGrid && "g1".equals(control.getId())) {
                ((DataGrid) control).setMergePrint(true);
            }
        }
        PrintWork work = work("pdf", "demo_salesorder", null, 100001L, 100002L);
        work.getTaskList().get(0).setMetadata(metadata);
        String text = printed(service.doPrint(null, work));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. For example, "xMaterialy" gives 2 pieces, which is 1 occurrence,
        // meaning one grid header serves both bills.
        assertEquals(1, text.split("Material", -1).length - 1);
        assertTrue(text, text.contains("Steel bolt M8") && text.contains("Paint, blue"));
    }

    @Test
    public void fileStorageTypeOfWorkOverridesTheTenantSetting() throws Exception {
        // Without a storage type on the work, the attachment gets disk type "1". Setting TEMP_FILE
        // gives "2", and the file is then read through the one-argument getFileInputStream.
        assertEquals("1", BosPrintServiceHelper.getPrtAttach(service.doPrint(null, work("pdf", "demo_salesorder", "tpl_so_new", 100001L))).getDiskType());
        PrintWork work = work("pdf", "demo_salesorder", "tpl_so_new", 100001L);
        work.setFileStorageType(FileStorageType.TEMP_FILE);
        PrtAttach attach = BosPrintServiceHelper.getPrtAttach(service.doPrint(null, work));
        assertEquals("2", attach.getDiskType());
        assertTrue(pdfText(BosPrintServiceHelper.getFileInputStream(attach.getAttachDetail().get(0).getFilePath())).contains("SO-0001"));
    }

    @Test
    public void downloadAttachChecksTaskAttachAndUser() throws Exception {
        PrintBusinessController controller = new PrintBusinessController();
        // Prints first so that a real task id and attachment id exist to download.
        PrtAttach attach = controller.execPrint(work("pdf", "demo_salesorder", "tpl_so_new", 100001L)).getData();
        PrintAttachParam param = new PrintAttachParam();
        param.setTaskId(attach.getTaskId());
        param.setAttachId(attach.getAttachDetail().get(0).getAttachId());
        OpenApiFile file = controller.downloadAttach(param).getData();
        assertEquals("application/pdf", file.getContentType());
        assertTrue(pdfText(file.getData()).contains("SO-0001"));

        // Bound as user "1002", the same task and attachment are refused. The context is then
        // rebound to the default user before the not-found checks.
        PrintHost.bindContext("1002");
        assertEquals("无访问权限!", controller.downloadAttach(param).getMessage());
        PrintHost.bindContext(null);
        param.setAttachId("none");
        assertEquals("附件不存在，请检查", controller.downloadAttach(param).getMessage());
        // An unknown task id gives the same message as an unknown attachment id.
        param.setTaskId("42");
        assertEquals("附件不存在，请检查", controller.downloadAttach(param).getMessage());
    }

    @Test
    public void refusesScptMissingTemplateAndUnknownPrintType() {
        PrintBusinessController controller = new PrintBusinessController();
        // The controller reports a refused print through the result's error code rather than an
        // exception; expType "scpt" gives "702".
        CustomApiResult<PrtAttach> scpt = controller.execPrint(work("scpt", "demo_salesorder", "tpl_so_new", 100001L));
        assertEquals("702", scpt.getErrorCode());
        assertEquals("模版不存在。", controller.execPrint(work("pdf", "demo_salesorder", "nope", 100001L)).getMessage());
        // For the same missing template, the service throws KDBizException instead of returning
        // the controller's message.
        assertEquals("metadata is null!", refused(work("pdf", "demo_salesorder", "nope", 100001L)));
        // The demo_mobile form with print type billForm is refused.
        assertEquals("Print is cancle,please check the printType value.", refused(work("pdf", "demo_mobile", "tpl_so_new", 100001L)));
    }

    /**
     * Returns "" when doPrint succeeds and the message when it throws KDBizException. Any other
     * exception propagates and fails the test.
     */
    private String refused(PrintWork work) {
        try {
            service.doPrint(null, work);
            return "";
        } catch (KDBizException e) {
            return e.getMessage();
        }
    }
}
