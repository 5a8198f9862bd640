package cn.galbelor.zuiyouLite.common.thread;

import com.facebook.imagepipeline.core.DefaultExecutorSupplier;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's worker threads: short jobs go to getExecutor(), long or low-priority ones to
 * getBackgroundExecutor().
 */
public class ThreadPool {

    private static volatile ThreadPool instance;

    private final DefaultExecutorSupplier supplier = new DefaultExecutorSupplier(Runtime.getRuntime().availableProcessors());

    // jobs here may wait for other jobs here (a draft's worker waits for its uploads), so it grows as needed
    private final Executor executor = Executors.newCachedThreadPool();

    public static ThreadPool getInstance() {
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }

    public Executor getBackgroundExecutor() {
        return supplier.forBackgroundTasks();
    }
}
