/*
 * Carries a request naming one job by its id, kept as a string, together with the status to give
 * it. Neither setter checks its value, and both fields stay null until set.
 */
package com.belvefen.kduck.module.schedule.web.model;

/**
 * 启动/停止任务：triggerStatus 为 1 启动，其他值停止。
 */
public class UpdateTaskStatusModel {

    private Integer triggerStatus;// 任务状态1:启动，其他:停止
    private String jobId;// 任务id

    public Integer getTriggerStatus() {
        return triggerStatus;
    }

    public void setTriggerStatus(Integer triggerStatus) {
        this.triggerStatus = triggerStatus;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
