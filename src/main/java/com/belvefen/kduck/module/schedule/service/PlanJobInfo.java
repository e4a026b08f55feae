/*
 * Holds the input for a new plan job, set once through the constructor and read by
 * JobInfoService.addPlanJob through its getters.
 */
package com.belvefen.kduck.module.schedule.service;

/**
 * 一个新的计划任务（按 cron 运行）：新增任务的各项。
 */
public class PlanJobInfo {

    private String jobName;// 任务名称
    private String jobCode;// 任务编码
    /**
     * May be null; addPlanJob then uses jobName as the description.
     */
    private String jobDesc;// 任务描述
    private String glueType;// 运行模式
    private String executorHandler;// 任务调用配置
    private String executorParam;// 任务调用参数
    private String jobCron;// 定时规则
    private String executorBlockStrategy;// 阻塞处理策略
    /**
     * Null here becomes 0 in addPlanJob, and so does a null retry count below.
     */
    private Integer executorTimeout;// 任务超时时间
    private Integer executorFailRetryCount;// 失败重试次数
    /**
     * Stored as given, null included, by a separate UPDATE after the job is added.
     */
    private Integer failAlarm;// 失败是否报警0:否，1:是
    private String alarmEmail;// 报警邮箱地址
    /**
     * addPlanJob joins it with commas, [3, 7] to "3,7"; null leaves no child ids.
     */
    private Integer[] childJobIds;// 子任务id

    /**
     * Thirteen arguments with several adjacent Strings, so swapping two of them compiles and shows
     * only in the data. The childJobIds array is stored as passed, not copied.
     */
    public PlanJobInfo(String jobName, String jobCode, String jobDesc, String glueType,
                       String executorHandler, String executorParam, String jobCron, String executorBlockStrategy,
                       Integer executorTimeout, Integer executorFailRetryCount, Integer failAlarm, String alarmEmail, Integer[] childJobIds) {
        this.jobName = jobName;
        this.jobCode = jobCode;
        this.jobDesc = jobDesc;
        this.glueType = glueType;
        this.executorHandler = executorHandler;
        this.executorParam = executorParam;
        this.jobCron = jobCron;
        this.executorBlockStrategy = executorBlockStrategy;
        this.executorTimeout = executorTimeout;
        this.executorFailRetryCount = executorFailRetryCount;
        this.failAlarm = failAlarm;
        this.alarmEmail = alarmEmail;
        this.childJobIds = childJobIds;
    }

    public String getJobName() {
        return jobName;
    }

    public String getJobCode() {
        return jobCode;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public String getGlueType() {
        return glueType;
    }

    public String getExecutorHandler() {
        return executorHandler;
    }

    public String getExecutorParam() {
        return executorParam;
    }

    public String getJobCron() {
        return jobCron;
    }

    public String getExecutorBlockStrategy() {
        return executorBlockStrategy;
    }

    public Integer getExecutorTimeout() {
        return executorTimeout;
    }

    public Integer getExecutorFailRetryCount() {
        return executorFailRetryCount;
    }

    public Integer getFailAlarm() {
        return failAlarm;
    }

    public String getAlarmEmail() {
        return alarmEmail;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it are seen here.
     */
    public Integer[] getChildJobIds() {
        return childJobIds;
    }
}
