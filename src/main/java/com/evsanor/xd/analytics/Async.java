/*
 * Runs tasks on one background worker with an unbounded queue, so they execute one at a time in
 * submission order; an idle worker exits after sixty seconds.
 */
package com.evsanor.xd.analytics;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 将操作提交到线程池中执行
 */
public final class Async {
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());

    static {
        executor.allowCoreThreadTimeOut(true);
    }

    public static void submit(Runnable runnable) {
        executor.submit(runnable);
    }
}
