// Stand-in for the print engine's client print job: a chunk of rendered pages (PDF, base64 in info) sent to the print client.
package kd.bos.print.core.execute.qrender;

public class CJob {
    private String taskId;
    private int seq;
    private boolean end;
    private String printer;
    private int pNum = 1;
    private String jobName;
    private String type = "J0";
    private String info;
    private int pageCount;

    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public int getSeq() { return seq; }
    public void setSeq(int seq) { this.seq = seq; }
    public boolean isEnd() { return end; }
    public void setEnd(boolean end) { this.end = end; }
    public String getPrinter() { return printer; }
    public void setPrinter(String printer) { this.printer = printer; }
    public int getpNum() { return pNum; }
    public void setpNum(int pNum) { this.pNum = pNum; }
    public String getJobName() { return jobName; }
    public void setJobName(String jobName) { this.jobName = jobName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public int getPageCount() { return pageCount; }
    public void setPageCount(int pageCount) { this.pageCount = pageCount; }
}
