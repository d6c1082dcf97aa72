/*
 * Before each test of a subclass, boots the platform from the sample data set and binds the
 * default request context, so every test starts from the same setup. It also gives helpers that
 * build a one-task PrintWork and that extract text from PDF bytes or streams with PDFBox.
 */
package kd.bos.print.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;

import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.example.PrintHost;

/**
 * 测试基类：按示例宿主的方式以示例数据集启动平台、注册服务并绑定请求上下文.
 */
public abstract class PrintTestSupport {

    @Before
    public void startPlatform() throws IOException {
        PrintHost.boot(Path.of("example/data/sample.json"));
        PrintHost.bindContext(null);
    }

    /**
     * Always builds exactly one task with print type "billForm". The pk ids come from the varargs,
     * so calling with none gives an empty list, and tplId may be null.
     */
    protected static PrintWork work(String expType, String formId, String tplId, Object... pkIds) {
        PrintTask task = new PrintTask();
        task.setFormId(formId);
        task.setTplId(tplId);
        task.setPrintType("billForm");
        task.setPkIds(Arrays.asList(pkIds));
        PrintWork work = new PrintWork();
        work.setExpType(expType);
        work.setTaskList(List.of(task));
        return work;
    }

    protected static String pdfText(byte[] pdf) throws IOException {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    /**
     * Closes the stream it is given after reading it fully, so callers must not reuse it.
     */
    protected static String pdfText(InputStream in) throws IOException {
        try (InputStream input = in) {
            return pdfText(input.readAllBytes());
        }
    }

    protected static InputStream stream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }
}
