package br.com.quadevo.mdm.libs.android.core;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's one background thread: tasks run one at a time, in the order they were queued,
 * which the shared state of the modules relies on.
 */
public final class MDMExecutorService {

    private static final MDMExecutorService INSTANCE = new MDMExecutorService();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "mdm-executor");
        thread.setDaemon(true);
        return thread;
    });

    private MDMExecutorService() {
    }

    public static MDMExecutorService getInstance() {
        return INSTANCE;
    }

    public void execute(final Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                // A failing task must not stop the ones queued after it.
                String module = task instanceof MDMRunnable ? ((MDMRunnable) task).getModuleName() : "mdm-core";
                LogHandler.logException(t, module, Log.INFO);
            }
        });
    }
}
