package com.xxl.job.utils.domain;

/**
 * SchedulerX's job types that ExportMain writes; the keys are SchedulerX's own.
 */
public enum JobType {
    XXLJOB(com.alibaba.schedulerx.common.domain.JobType.XXLJOB);

    private final com.alibaba.schedulerx.common.domain.JobType type;

    JobType(com.alibaba.schedulerx.common.domain.JobType type) {
        this.type = type;
    }

    public String getKey() {
        return type.getKey();
    }
}
