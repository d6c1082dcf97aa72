// Stand-in for the print engine's task life: running tasks by task id, so stopPrint can stop one between bills/pages.
package kd.bos.print.core.execute;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.print.core.exception.PrintException;

public class ExecuteLife {
    private static final Map<String, ExecuteLife> RUNNING = new ConcurrentHashMap<>();

    private final String taskId;
    private volatile boolean stop;

    private ExecuteLife(String taskId) { this.taskId = taskId; }

    /** The running task of the id, null when none runs. */
    public static ExecuteLife get(String taskId) { return taskId == null ? null : RUNNING.get(taskId); }

    public static ExecuteLife register(String taskId) { return RUNNING.computeIfAbsent(taskId, ExecuteLife::new); }

    public static void remove(String taskId) { if (taskId != null) RUNNING.remove(taskId); }

    public String getTaskId() { return taskId; }
    public void setStop() { stop = true; }

    /** Throws when the task was stopped. */
    public void checkStop() {
        if (stop) throw new PrintException("6", "Print task " + taskId + " was stopped.");
    }
}
