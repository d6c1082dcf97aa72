// Stand-in for the print engine's client dispatcher: turns rendered PDF chunks into numbered CJobs (last one marked end) and hands them to the client service.
package kd.bos.print.core.execute.qrender;

import java.util.Base64;

import kd.bos.print.core.service.IClientService;

public class ClientCaptain {
    private final IClientService service;
    private final String taskId;
    private final String jobName;
    private CJob pending;
    private int seq;
    private int sent;

    public ClientCaptain(IClientService service, String taskId, String jobName) {
        this.service = service;
        this.taskId = taskId;
        this.jobName = jobName;
    }

    /** Queues one PDF chunk; the previous one is sent (the last is sent by finish()). */
    public void addJob(byte[] pdf, int pageCount) {
        CJob job = new CJob();
        job.setTaskId(taskId);
        job.setSeq(seq++);
        job.setJobName(jobName);
        job.setInfo(Base64.getEncoder().encodeToString(pdf));
        job.setPageCount(pageCount);
        if (pending != null) send(pending);
        pending = job;
    }

    /** Sends the last queued job marked as end; returns the number of jobs sent. */
    public int finish() {
        if (pending != null) {
            pending.setEnd(true);
            send(pending);
            pending = null;
        }
        return sent;
    }

    private void send(CJob job) {
        service.execute(job);
        sent++;
    }
}
