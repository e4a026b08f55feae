package com.xxl.job.utils.domain;

/**
 * SchedulerX's execute modes that ExportMain writes; the keys are SchedulerX's own.
 */
public enum ExecuteMode {
    STANDALONE(com.alibaba.schedulerx.common.domain.ExecuteMode.STANDALONE),
    BROADCAST(com.alibaba.schedulerx.common.domain.ExecuteMode.BROADCAST);

    private final com.alibaba.schedulerx.common.domain.ExecuteMode mode;

    ExecuteMode(com.alibaba.schedulerx.common.domain.ExecuteMode mode) {
        this.mode = mode;
    }

    public String getKey() {
        return mode.getKey();
    }
}
