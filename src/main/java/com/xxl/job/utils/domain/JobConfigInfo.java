/*
 * Holds one exported job as a plain bean. The scalar fields describe the job and how it runs,
 * timeConfig nests the schedule, and jobMonitorInfo reaches the timeout through MonitorConfig. All
 * fields are private behind getters and setters, so a bean-based JSON writer emits them under
 * these names.
 */
package com.xxl.job.utils.domain;

/**
 * One exported job in SchedulerX's terms: what it runs, how, when, and how it is watched.
 */
public class JobConfigInfo {
    private String name;
    private String description;
    /**
     * Kept as text, like executeMode; JobType and ExecuteMode in this package give their keys as
     * strings through getKey.
     */
    private String jobType;
    private String executeMode;
    /**
     * The int fields are primitives, so any of them left unset reads as 0, not as missing.
     */
    private int maxConcurrency;
    private int maxAttempt;
    private int attemptInterval;
    /**
     * Free text, null until set.
     */
    private String parameters;
    private int status;
    private int priority;
    private int contentType;
    private String content;
    /**
     * Null until set; it holds the int time type and the expression that goes with it.
     */
    private TimeConfig timeConfig;
    /**
     * Null until set; the timeout sits two levels down, in its MonitorConfig.
     */
    private JobMonitorInfo jobMonitorInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getExecuteMode() {
        return executeMode;
    }

    public void setExecuteMode(String executeMode) {
        this.executeMode = executeMode;
    }

    public int getMaxConcurrency() {
        return maxConcurrency;
    }

    public void setMaxConcurrency(int maxConcurrency) {
        this.maxConcurrency = maxConcurrency;
    }

    public int getMaxAttempt() {
        return maxAttempt;
    }

    public void setMaxAttempt(int maxAttempt) {
        this.maxAttempt = maxAttempt;
    }

    public int getAttemptInterval() {
        return attemptInterval;
    }

    public void setAttemptInterval(int attemptInterval) {
        this.attemptInterval = attemptInterval;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TimeConfig getTimeConfig() {
        return timeConfig;
    }

    public void setTimeConfig(TimeConfig timeConfig) {
        this.timeConfig = timeConfig;
    }

    public JobMonitorInfo getJobMonitorInfo() {
        return jobMonitorInfo;
    }

    public void setJobMonitorInfo(JobMonitorInfo jobMonitorInfo) {
        this.jobMonitorInfo = jobMonitorInfo;
    }
}
