/*
 * A serializable bean that the admin fills and posts to an executor's run: the job and handler,
 * the parameter string, the log row's id and time, and the shard position. XxlJobTrigger sets
 * every field except broadcastIndex, which keeps its default of 0, and always sets broadcastTotal
 * to 1.
 */
package com.xxl.job.core.biz.model;

import java.io.Serializable;

/**
 * What the admin sends to an executor's run.
 */
public class TriggerParam implements Serializable {
    private static final long serialVersionUID = 42L;

    private int jobId;
    private String executorHandler;
    private String executorParams;
    private long logId;
    /**
     * Milliseconds since the epoch, already truncated to whole seconds by XxlJobTrigger.
     */
    private long logDateTime;
    private int broadcastIndex;
    /**
     * A zero-based broadcastIndex below broadcastTotal gives the shard; XxlJobTrigger sends index
     * 0 of 1.
     */
    private int broadcastTotal;

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public String getExecutorHandler() {
        return executorHandler;
    }

    public void setExecutorHandler(String executorHandler) {
        this.executorHandler = executorHandler;
    }

    public String getExecutorParams() {
        return executorParams;
    }

    public void setExecutorParams(String executorParams) {
        this.executorParams = executorParams;
    }



    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public long getLogDateTime() {
        return logDateTime;
    }

    public void setLogDateTime(long logDateTime) {
        this.logDateTime = logDateTime;
    }


    public int getBroadcastIndex() {
        return broadcastIndex;
    }

    public void setBroadcastIndex(int broadcastIndex) {
        this.broadcastIndex = broadcastIndex;
    }

    public int getBroadcastTotal() {
        return broadcastTotal;
    }

    public void setBroadcastTotal(int broadcastTotal) {
        this.broadcastTotal = broadcastTotal;
    }
}
