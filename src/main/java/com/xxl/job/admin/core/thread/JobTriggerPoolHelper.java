/*
 * Hands job triggers to a pool of ten daemon threads so that callers return at once. Each public
 * overload funnels into the private one, which queues one XxlJobTrigger.trigger call. The queue
 * holds up to 1000 waiting triggers. When all ten threads are busy and the queue is full, execute
 * uses ThreadPoolExecutor's default policy and throws RejectedExecutionException in the caller's
 * thread.
 */
package com.xxl.job.admin.core.thread;

import com.xxl.job.admin.core.trigger.TriggerTypeEnum;
import com.xxl.job.admin.core.trigger.XxlJobTrigger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Triggers jobs asynchronously on a small thread pool.
 */
public class JobTriggerPoolHelper {

    /**
     * Numbers the pool's threads: the first thread created is named xxl-job-admin-trigger-1, the
     * next -2.
     */
    private static final AtomicInteger threadCount = new AtomicInteger();
    /**
     * Core and maximum size are both 10, so the pool keeps ten threads once they exist and the 60
     * s keep-alive does not shrink it.
     */
    private static final ThreadPoolExecutor triggerPool = new ThreadPoolExecutor(10, 10, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(1000), runnable -> {
                Thread thread = new Thread(runnable, "xxl-job-admin-trigger-" + threadCount.incrementAndGet());
                // Daemon threads do not hold the JVM open, so triggers still queued when it exits
                // are not run.
                thread.setDaemon(true);
                return thread;
            });

    /**
     * @param failRetryCount        -1 takes the job's own
     * @param executorParam         null takes the job's own
     */
    public static void trigger(int jobId, TriggerTypeEnum triggerType, int failRetryCount, String executorShardingParam, String executorParam) {
        // A null address list makes XxlJobTrigger use the addresses of the job's group.
        trigger(jobId, triggerType, failRetryCount, executorShardingParam, executorParam, null);
    }

    /**
     * @param addressList null or empty takes the addresses of the job's group
     */
    public static void trigger(String jobId, TriggerTypeEnum triggerType, int failRetryCount, String executorShardingParam, String executorParam, String addressList) {
        // The id is trimmed before parsing, so " 12 " gives 12; a non-numeric id throws
        // NumberFormatException here, in the caller's thread, before anything is queued.
        trigger(Integer.parseInt(jobId.trim()), triggerType, failRetryCount, executorShardingParam, executorParam, addressList);
    }

    private static void trigger(int jobId, TriggerTypeEnum triggerType, int failRetryCount, String executorShardingParam, String executorParam, String addressList) {
        // The lambda captures the arguments and runs later on a pool thread, so an exception
        // thrown by the trigger never reaches the caller.
        triggerPool.execute(() -> XxlJobTrigger.trigger(jobId, triggerType, failRetryCount, executorShardingParam, executorParam, addressList));
    }
}
