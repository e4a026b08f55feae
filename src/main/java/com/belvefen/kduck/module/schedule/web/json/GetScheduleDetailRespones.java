/*
 * Mutable bean for one job's details, filled field by field through setters. It has JobInfo's
 * editable fields with the id named jobId, and no jobType, triggerStatus or tmpJobConfig.
 */
package com.belvefen.kduck.module.schedule.web.json;

/**
 * 调度任务详细信息：新增任务的各项与任务id。
 */
public class GetScheduleDetailRespones {

    /**
     * A String, matching JobInfo.getId rather than the int id passed to XxlJobService.
     */
    private String jobId;// 任务id
    private String jobName;// 任务名称
    private String jobCode;// 任务编码
    private String jobDesc;// 任务描述
    private String glueType;// 运行模式
    private String executorHandler;// 任务调用配置
    private String executorParam;// 任务调用参数
    /**
     * Holds a cron expression only; JobInfo reads this as null for non-CRON jobs.
     */
    private String jobCron;// 定时规则
    private String executorBlockStrategy;// 阻塞处理策略
    /**
     * Integer, so a missing value can be null here, whereas addPlanJob stores 0 for it.
     */
    private Integer executorTimeout;// 任务超时时间
    private Integer executorFailRetryCount;// 失败重试次数
    /**
     * Integer flag, 0 or 1 by its comment; nothing here checks the range.
     */
    private Integer failAlarm;// 失败是否报警0:否，1:是
    private String alarmEmail;// 报警邮箱地址
    /**
     * Kept as the stored comma string, not the Integer array that PlanJobInfo takes for a new job.
     */
    private String childJobid;// 子任务id，逗号分隔，如 "3,7"

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobCode() {
        return jobCode;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public void setJobDesc(String jobDesc) {
        this.jobDesc = jobDesc;
    }

    public String getGlueType() {
        return glueType;
    }

    public void setGlueType(String glueType) {
        this.glueType = glueType;
    }

    public String getExecutorHandler() {
        return executorHandler;
    }

    public void setExecutorHandler(String executorHandler) {
        this.executorHandler = executorHandler;
    }

    public String getExecutorParam() {
        return executorParam;
    }

    public void setExecutorParam(String executorParam) {
        this.executorParam = executorParam;
    }

    public String getJobCron() {
        return jobCron;
    }

    public void setJobCron(String jobCron) {
        this.jobCron = jobCron;
    }

    public String getExecutorBlockStrategy() {
        return executorBlockStrategy;
    }

    public void setExecutorBlockStrategy(String executorBlockStrategy) {
        this.executorBlockStrategy = executorBlockStrategy;
    }

    public Integer getExecutorTimeout() {
        return executorTimeout;
    }

    public void setExecutorTimeout(Integer executorTimeout) {
        this.executorTimeout = executorTimeout;
    }

    public Integer getExecutorFailRetryCount() {
        return executorFailRetryCount;
    }

    public void setExecutorFailRetryCount(Integer executorFailRetryCount) {
        this.executorFailRetryCount = executorFailRetryCount;
    }

    public Integer getFailAlarm() {
        return failAlarm;
    }

    public void setFailAlarm(Integer failAlarm) {
        this.failAlarm = failAlarm;
    }

    public String getAlarmEmail() {
        return alarmEmail;
    }

    public void setAlarmEmail(String alarmEmail) {
        this.alarmEmail = alarmEmail;
    }

    public String getChildJobid() {
        return childJobid;
    }

    public void setChildJobid(String childJobid) {
        this.childJobid = childJobid;
    }
}
