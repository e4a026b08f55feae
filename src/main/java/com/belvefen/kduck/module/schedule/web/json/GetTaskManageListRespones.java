/*
 * Immutable task-list row set once by the constructor; it has the child row's fields plus jobType.
 */
package com.belvefen.kduck.module.schedule.web.json;

/**
 * 任务管理列表的一行。
 */
public class GetTaskManageListRespones {

    private String jobCode;// 任务编码
    private String jobName;// 任务名称
    private String glueType;// 运行模式
    private String jobCron;// 定时规则
    private String executorBlockStrategy;// 阻塞处理策略
    /**
     * JobInfoService reads an unset job_type as 1.
     */
    private Integer jobType;// 任务类型1:计划，2:临时
    private Integer triggerStatus;// 任务状态
    /**
     * A String, as in JobInfo.
     */
    private String jobId;// 任务id

    /**
     * jobType sits between executorBlockStrategy and triggerStatus, so these two adjacent Integer
     * arguments can be swapped without a compile error.
     */
    public GetTaskManageListRespones(String jobCode, String jobName, String glueType, String jobCron,
                                     String executorBlockStrategy, Integer jobType, Integer triggerStatus, String jobId) {
        this.jobCode = jobCode;
        this.jobName = jobName;
        this.glueType = glueType;
        this.jobCron = jobCron;
        this.executorBlockStrategy = executorBlockStrategy;
        this.jobType = jobType;
        this.triggerStatus = triggerStatus;
        this.jobId = jobId;
    }

    public String getJobCode() {
        return jobCode;
    }

    public String getJobName() {
        return jobName;
    }

    public String getGlueType() {
        return glueType;
    }

    public String getJobCron() {
        return jobCron;
    }

    public String getExecutorBlockStrategy() {
        return executorBlockStrategy;
    }

    public Integer getJobType() {
        return jobType;
    }

    public Integer getTriggerStatus() {
        return triggerStatus;
    }

    public String getJobId() {
        return jobId;
    }
}
