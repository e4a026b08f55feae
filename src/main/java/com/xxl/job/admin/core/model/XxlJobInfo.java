/*
 * Holds one job's row as a mutable bean. XxlJobDynamicScheduler reads the id, scheduleType and
 * scheduleConf to decide when the job fires, and its findStarted query picks which jobs are
 * scheduled at startup. Primitive int fields read as 0 when unset, while warnId is boxed and may
 * be null.
 */
package com.xxl.job.admin.core.model;

import java.util.Date;

/**
 * A job: its group, schedule (type CRON with the cron in scheduleConf), handler and trigger status (1 started, 0 stopped).
 */
public class XxlJobInfo {

    /**
     * The key used by the scheduler's map of live schedules, and the job id passed on each
     * trigger.
     */
    private int id;
    private int jobGroup;
    private String jobDesc;
    private Date addTime;
    private Date updateTime;
    private String author;
    private String alarmEmail;
    /**
     * The scheduler handles the exact string FIX_RATE specially; every other value, null included,
     * makes it parse scheduleConf as a cron.
     */
    private String scheduleType;
    /**
     * For FIX_RATE this is a whole number of seconds read with Long.parseLong, so "30" fires every
     * 30000 ms; otherwise it must be a valid Quartz cron expression, or the job is logged and left
     * unscheduled.
     */
    private String scheduleConf;
    private String executorRouteStrategy;
    private String executorHandler;
    private String executorParam;
    private String executorBlockStrategy;
    /**
     * A primitive int, so an unset timeout reads as 0.
     */
    private int executorTimeout;
    /**
     * A primitive int, so an unset retry count reads as 0; the scheduler's own triggers pass -1 as
     * the retry argument rather than this value.
     */
    private int executorFailRetryCount;
    private String glueType;
    private String glueSource;
    /**
     * Kept as a single string, unparsed here.
     */
    private String childJobId;
    /**
     * Nothing here stops values other than 1 and 0 from being set.
     */
    private int triggerStatus;
    /**
     * Boxed, unlike the other numeric fields, so a job without a warning way can hold null.
     */
    private Integer warnId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJobGroup() {
        return jobGroup;
    }

    public void setJobGroup(int jobGroup) {
        this.jobGroup = jobGroup;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public void setJobDesc(String jobDesc) {
        this.jobDesc = jobDesc;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAlarmEmail() {
        return alarmEmail;
    }

    public void setAlarmEmail(String alarmEmail) {
        this.alarmEmail = alarmEmail;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getScheduleConf() {
        return scheduleConf;
    }

    public void setScheduleConf(String scheduleConf) {
        this.scheduleConf = scheduleConf;
    }

    public String getExecutorRouteStrategy() {
        return executorRouteStrategy;
    }

    public void setExecutorRouteStrategy(String executorRouteStrategy) {
        this.executorRouteStrategy = executorRouteStrategy;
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

    public String getExecutorBlockStrategy() {
        return executorBlockStrategy;
    }

    public void setExecutorBlockStrategy(String executorBlockStrategy) {
        this.executorBlockStrategy = executorBlockStrategy;
    }

    public int getExecutorTimeout() {
        return executorTimeout;
    }

    public void setExecutorTimeout(int executorTimeout) {
        this.executorTimeout = executorTimeout;
    }

    public int getExecutorFailRetryCount() {
        return executorFailRetryCount;
    }

    public void setExecutorFailRetryCount(int executorFailRetryCount) {
        this.executorFailRetryCount = executorFailRetryCount;
    }

    public String getGlueType() {
        return glueType;
    }

    public void setGlueType(String glueType) {
        this.glueType = glueType;
    }

    public String getGlueSource() {
        return glueSource;
    }

    public void setGlueSource(String glueSource) {
        this.glueSource = glueSource;
    }

    public String getChildJobId() {
        return childJobId;
    }

    public void setChildJobId(String childJobId) {
        this.childJobId = childJobId;
    }

    public int getTriggerStatus() {
        return triggerStatus;
    }

    public void setTriggerStatus(int triggerStatus) {
        this.triggerStatus = triggerStatus;
    }

    public Integer getWarnId() {
        return warnId;
    }

    public void setWarnId(Integer warnId) {
        this.warnId = warnId;
    }
}
