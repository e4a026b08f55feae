/*
 * Holds one trigger log row as a mutable bean. JobApiController loads it by id, sets handleTime,
 * handleCode and handleMsg from an executor's callback, and saves it through updateHandleInfo,
 * leaving the trigger fields as they were.
 */
package com.xxl.job.admin.core.model;

import java.util.Date;

/**
 * One trigger of a job: what was sent to which executor, and the handle result the executor called back.
 */
public class XxlJobLog {

    /**
     * The id an executor sends back as logId in its callback; a long, while job and group ids are
     * int.
     */
    private long id;
    private int jobGroup;
    private int jobId;
    private String executorAddress;
    private String executorHandler;
    private String executorParam;
    /**
     * Stored separately from executorParam and kept as an unparsed string.
     */
    private String executorShardingParam;
    private int executorFailRetryCount;
    /**
     * Set when the trigger is sent; the callback does not touch it, unlike handleTime.
     */
    private Date triggerTime;
    /**
     * A primitive int, so it cannot be null even when the row's trigger outcome is not yet known.
     */
    private int triggerCode;
    private String triggerMsg;
    /**
     * Filled with the admin's clock when the callback arrives, so it can differ from the moment
     * the executor finished.
     */
    private Date handleTime;
    /**
     * Copied as is from the executor's callback; no range is checked here.
     */
    private int handleCode;
    private String handleMsg;
    /**
     * A primitive int; the list response carries it as a boxed Integer.
     */
    private int alarmStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getJobGroup() {
        return jobGroup;
    }

    public void setJobGroup(int jobGroup) {
        this.jobGroup = jobGroup;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public String getExecutorAddress() {
        return executorAddress;
    }

    public void setExecutorAddress(String executorAddress) {
        this.executorAddress = executorAddress;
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

    public String getExecutorShardingParam() {
        return executorShardingParam;
    }

    public void setExecutorShardingParam(String executorShardingParam) {
        this.executorShardingParam = executorShardingParam;
    }

    public int getExecutorFailRetryCount() {
        return executorFailRetryCount;
    }

    public void setExecutorFailRetryCount(int executorFailRetryCount) {
        this.executorFailRetryCount = executorFailRetryCount;
    }

    public Date getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(Date triggerTime) {
        this.triggerTime = triggerTime;
    }

    public int getTriggerCode() {
        return triggerCode;
    }

    public void setTriggerCode(int triggerCode) {
        this.triggerCode = triggerCode;
    }

    public String getTriggerMsg() {
        return triggerMsg;
    }

    public void setTriggerMsg(String triggerMsg) {
        this.triggerMsg = triggerMsg;
    }

    public Date getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(Date handleTime) {
        this.handleTime = handleTime;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public void setHandleCode(int handleCode) {
        this.handleCode = handleCode;
    }

    public String getHandleMsg() {
        return handleMsg;
    }

    public void setHandleMsg(String handleMsg) {
        this.handleMsg = handleMsg;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }
}
