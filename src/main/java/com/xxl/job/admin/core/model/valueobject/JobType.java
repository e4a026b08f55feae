package com.xxl.job.admin.core.model.valueobject;

/**
 * The kind of a task of the task API: a plan job runs on its cron, a tmp job at the times of its
 * TmpJobConfig.
 */
public enum JobType {

    plan(1),
    tmp(2);

    private final int value;

    JobType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
