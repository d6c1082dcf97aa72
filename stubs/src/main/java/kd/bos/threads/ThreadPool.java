// Stand-in for the platform's thread pool: an ExecutorService whose tasks run with a copy of the submitter's RequestContext.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;

public class ThreadPool {
    private final String name;
    private final ExecutorService executor;

    ThreadPool(String name, ExecutorService executor) {
        this.name = name;
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(withContext(task));
    }

    private static Runnable withContext(Runnable task) {
        RequestContext ctx = RequestContext.get().copy();
        return () -> {
            RequestContext.set(ctx);
            try {
                task.run();
            } finally {
                RequestContext.set(null);
            }
        };
    }
}
