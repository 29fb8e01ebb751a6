package com.prirator.android.components.mt.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's background threads: a pool for work to run now and a scheduler for delayed work. Both use daemon
 * threads, so they never keep the process alive. A task's exception ends only that task.
 */
public class TaskUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new NamedFactory("mt-task"));

    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2, new NamedFactory("mt-schedule"));

    private TaskUtil() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Runs the task once after the delay; the future cancels it.
     */
    public static ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return SCHEDULER.schedule(task, delay, unit);
    }

    private static class NamedFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
