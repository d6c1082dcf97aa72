// Stand-in for the print engine's run: for each job and bill, loads the bound data through the job's data provider, lays the report model out into pages and paints them with PDFBox; "pdf"/"preview"/"print" save the PDF file(s) and the task result through the attachment service, "client"/"scpt" hand the pages as CJobs to the client service. A calculateTotalPage run only counts the pages (ExecuteContext.getTotalPageCount()).
package kd.bos.print.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;

import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteJob;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.qrender.ClientCaptain;
import kd.bos.print.core.execute.render.BillData;
import kd.bos.print.core.execute.render.DataPlan;
import kd.bos.print.core.execute.render.Fonts;
import kd.bos.print.core.execute.render.Layout;
import kd.bos.print.core.execute.render.Sheet;
import kd.bos.print.core.service.IAttachmentService;
import kd.bos.print.core.service.IClientService;
import kd.bos.print.core.service.IUserService;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.service.ServiceProxy;

public class ExecuteService {
    private static final List<String> EXP_TYPES = Arrays.asList("pdf", "preview", "print", "client", "scpt");
    private static volatile IAttachmentService lastAttachService;

    /** The attachment service of the current context (else of the last run). */
    public static IAttachmentService getAttachService() {
        IAttachmentService s = ExecuteContext.get().getServiceProxy().getAttachmentService();
        return s != null ? s : lastAttachService;
    }

    /** The bills' pages of one job, kept for numbering and output. */
    private static final class Bill {
        final ExecuteJob job;
        final Object pkId;
        final List<Sheet> sheets;

        Bill(ExecuteJob job, Object pkId, List<Sheet> sheets) {
            this.job = job;
            this.pkId = pkId;
            this.sheets = sheets;
        }
    }

    public PrtAttach execute(List<ExecuteJob> jobs) {
        ExecuteContext ctx = ExecuteContext.get();
        if (jobs == null || jobs.isEmpty()) throw new PrintException("1", "No print job to execute.");
        String taskId = ctx.getTaskId();
        if (taskId == null || taskId.trim().isEmpty()) throw new PrintException("1", "The print task id is not set in the execute context.");
        String expType = ctx.getExpType() == null || ctx.getExpType().trim().isEmpty() ? "pdf" : ctx.getExpType().trim().toLowerCase(Locale.ROOT);
        if (!EXP_TYPES.contains(expType)) throw new PrintException("1", "Unknown print output type '" + ctx.getExpType() + "' (expected one of " + EXP_TYPES + ").");
        ServiceProxy services = ctx.getServiceProxy();
        boolean toClient = "client".equals(expType) || "scpt".equals(expType);
        boolean countOnly = ctx.isCalculateTotalPage();
        if (!countOnly && toClient && services.getClientService() == null) throw new PrintException("5", "No client service is set for '" + expType + "' printing.");
        if (!countOnly && !toClient && services.getAttachmentService() == null) throw new PrintException("1", "No attachment service is set to save the print files.");
        if (services.getAttachmentService() != null) lastAttachService = services.getAttachmentService();
        for (ExecuteJob job : jobs) {
            if (job == null || job.getModel() == null) throw new PrintException("4", "Print job " + (job == null ? "null" : "'" + job.getName() + "'") + " has no report model.");
            if (job.getModel().getPages().isEmpty()) throw new PrintException("4", "The template of print job '" + job.getName() + "' has no page.");
        }

        ExecuteLife life = ExecuteLife.register(taskId);
        Runnable stopCheck = life::checkStop;
        try (PDDocument scratch = new PDDocument()) {
            Map<String, byte[]> images = new HashMap<>();
            List<Bill> bills = new ArrayList<>();
            Fonts measure = new Fonts(scratch, services.getFontService());
            for (ExecuteJob job : jobs) {
                stopCheck.run();
                if (job.getTplKey() != null) ctx.setTplKey(job.getTplKey());
                if (job.getTplVer() != null) ctx.setTplVer(job.getTplVer());
                DataPlan plan = new DataPlan(job);
                for (BillData data : plan.load(job.getPkIds(), stopCheck)) {
                    stopCheck.run();
                    List<Sheet> sheets = new Layout(job.getModel(), data, services, measure, images, stopCheck).run();
                    bills.add(new Bill(job, data.getPkId(), sheets));
                }
            }
            int total = bills.stream().mapToInt(b -> b.sheets.size()).sum();
            if (countOnly) {
                ctx.setTotalPageCount(total);
                return result(ctx, jobs, expType, taskId);
            }
            number(ctx, bills, total);
            PrtAttach attach = result(ctx, jobs, expType, taskId);
            if (toClient) toClient(ctx, services.getClientService(), bills, attach, taskId, jobs.get(0).getName());
            else toFiles(ctx, services, bills, attach, taskId);
            return attach;
        } catch (IOException e) {
            throw new PrintException("2", "Rendering the print pages failed: " + e.getMessage(), e);
        } finally {
            ExecuteLife.remove(taskId);
        }
    }

    /** Page numbers: over the whole task when pageNumType is "1" (total from a count run if any), else per bill. */
    private static void number(ExecuteContext ctx, List<Bill> bills, int total) {
        boolean continuous = "1".equals(ctx.getPageNumType());
        int n = 0;
        int all = continuous && ctx.getTotalPageCount() > 0 ? Math.max(ctx.getTotalPageCount(), total) : total;
        for (Bill b : bills) {
            if (!continuous) n = 0;
            for (Sheet s : b.sheets) {
                s.setNumber(++n, continuous ? all : b.sheets.size());
            }
        }
    }

    private static PrtAttach result(ExecuteContext ctx, List<ExecuteJob> jobs, String expType, String taskId) {
        PrtAttach a = new PrtAttach();
        a.setTaskId(taskId);
        a.setFormId(jobs.get(0).getFormId());
        a.setTaskName(jobs.get(0).getName());
        a.setAppId(ctx.getAppId());
        a.setExtType(expType);
        IUserService user = ctx.getServiceProxy().getUserService();
        if (user != null) {
            try {
                a.setUserId(user.getUserId());
                a.setOrgId(user.getOrgId());
            } catch (RuntimeException e) {
                // no user in this context: the result keeps no user
            }
        }
        a.setDiskType(ctx.isPreview() ? "2" : ctx.getpFileStorageType() == null ? "2" : ctx.getpFileStorageType().getCode());
        a.setStatus("client".equals(expType) ? "A" : "B");
        return a;
    }

    private static void toFiles(ExecuteContext ctx, ServiceProxy services, List<Bill> bills, PrtAttach attach, String taskId) throws IOException {
        IAttachmentService as = services.getAttachmentService();
        List<List<Bill>> files = new ArrayList<>();
        if ("1".equals(ctx.getFileCreateType())) for (Bill b : bills) files.add(List.of(b));
        else files.add(bills);
        int seq = 0;
        for (List<Bill> file : files) {
            ExecuteLife life = ExecuteLife.get(taskId);
            if (life != null) life.checkStop();
            List<Sheet> sheets = new ArrayList<>();
            for (Bill b : file) sheets.addAll(b.sheets);
            byte[] pdf = pdf(services, sheets);
            Bill first = file.isEmpty() ? null : file.get(0);
            String base = first == null ? "print" : first.job.getName() != null ? first.job.getName() : first.job.getFormId();
            String name = safe(base) + (files.size() > 1 && first != null && first.pkId != null ? "_" + first.pkId : "") + "_" + taskId + ".pdf";
            String path = as.savePrtFile(name, pdf);
            PrtAttach.AttachDetail d = new PrtAttach.AttachDetail();
            d.setSeq(seq);
            d.setAttachId(taskId + "_" + seq);
            d.setFilePath(path);
            d.setFileName(name);
            d.setSource("B");
            d.setPageCount(sheets.size());
            attach.addAttachDetail(d);
            seq++;
        }
        as.savePrtResult(attach);
    }

    private static void toClient(ExecuteContext ctx, IClientService cs, List<Bill> bills, PrtAttach attach, String taskId, String jobName) throws IOException {
        List<Sheet> all = new ArrayList<>();
        for (Bill b : bills) all.addAll(b.sheets);
        int chunk = Math.max(cs.getMaxPageSize(), 1);
        ClientCaptain captain = new ClientCaptain(cs, taskId, jobName);
        cs.savePrtResult(attach); // saved before the first job, so the client's status answer updates an existing row
        for (int i = 0; i < all.size(); i += chunk) {
            ExecuteLife life = ExecuteLife.get(taskId);
            if (life != null) life.checkStop();
            List<Sheet> part = all.subList(i, Math.min(all.size(), i + chunk));
            captain.addJob(pdf(ctx.getServiceProxy(), part), part.size());
        }
        captain.finish();
    }

    private static byte[] pdf(ServiceProxy services, List<Sheet> sheets) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet.Painter painter = new Sheet.Painter(doc, services.getFontService());
            for (Sheet s : sheets) painter.paint(s);
            doc.save(out);
            return out.toByteArray();
        }
    }

    private static String safe(String s) {
        String r = s == null ? "" : s.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        return r.isEmpty() ? "print" : r;
    }
}
