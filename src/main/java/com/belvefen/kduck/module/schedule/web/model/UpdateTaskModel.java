/*
 * Holds the fields of an existing scheduled task to be changed. It works as a mutable bean whose
 * setters store any value and whose getters enforce the required fields on read. It carries the
 * same task fields as the add model plus jobId. It differs in that the description is also
 * required, so nine getters throw a RuntimeException while their field is null. The other five
 * return null as stored. Only null is checked: empty strings, negative numbers and unknown type or
 * strategy codes pass through.
 */
package com.belvefen.kduck.module.schedule.web.model;

import java.util.List;

public class UpdateTaskModel {
    private String jobName;// 任务名称
    
    private String jobCode;// 任务编码
    
    private String jobDesc;// 任务描述
    
    private String glueType;// 拓展类型
    
    private String executorHandler;// 执行器任务名
    
    private String executorParam;// 任务参数
    
    private String jobCron;// cron表达式的任务执行时间
    
    private String executorBlockStrategy;// 阻塞策略
    
    private Integer executorTimeout;// 超时时间
    
    private Integer executorFailRetryCount;// 失败重试次数
    
    private Integer failAlarm;// 失败告警

    private String alarmEmail;// 告警邮件
    
    private List<Integer> childJobIds;// 子任务id
    
    /**
     * This is held as a String, and presence is checked only when getJobId is read.
     */
    private String jobId;//任务id   
    
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	public String getJobName() {
		if(jobName == null) {
    		throw new RuntimeException("jobName不能为null");
    	}
		return jobName;
	}
	public void setJobCode(String jobCode) {
		this.jobCode = jobCode;
	}
	public String getJobCode() {
		if(jobCode == null) {
    		throw new RuntimeException("jobCode不能为null");
    	}
		return jobCode;
	}
	public void setJobDesc(String jobDesc) {
		this.jobDesc = jobDesc;
	}
	public String getJobDesc() {
		// Unlike the add model, the description must be set before this getter is read, or the
		// call throws.
		if(jobDesc == null) {
    		throw new RuntimeException("jobDesc不能为null");
    	}
		return jobDesc;
	}
	public void setGlueType(String glueType) {
		this.glueType = glueType;
	}
	public String getGlueType() {
		if(glueType == null) {
    		throw new RuntimeException("glueType不能为null");
    	}
		return glueType;
	}
	public void setExecutorHandler(String executorHandler) {
		this.executorHandler = executorHandler;
	}
	public String getExecutorHandler() {
		if(executorHandler == null) {
    		throw new RuntimeException("executorHandler不能为null");
    	}
		return executorHandler;
	}
	public void setExecutorParam(String executorParam) {
		this.executorParam = executorParam;
	}
	/**
	 * Task parameters are optional and come back as null when unset.
	 */
	public String getExecutorParam() {
		return executorParam;
	}
	public void setJobCron(String jobCron) {
		this.jobCron = jobCron;
	}
	public String getJobCron() {
		// Only null is rejected, so the cron text itself is never parsed or validated here.
		if(jobCron == null) {
			throw new RuntimeException("jobCron不能为null");
		}
		return jobCron;
	}
	public void setExecutorBlockStrategy(String executorBlockStrategy) {
		this.executorBlockStrategy = executorBlockStrategy;
	}
	public String getExecutorBlockStrategy() {
		if(executorBlockStrategy == null) {
    		throw new RuntimeException("executorBlockStrategy不能为null");
    	}
		return executorBlockStrategy;
	}
	public void setExecutorTimeout(Integer executorTimeout) {
		this.executorTimeout = executorTimeout;
	}
	/**
	 * A null timeout is returned as is, so callers that unbox it to int must check for null first.
	 */
	public Integer getExecutorTimeout() {
		return executorTimeout;
	}
	public void setExecutorFailRetryCount(Integer executorFailRetryCount) {
		this.executorFailRetryCount = executorFailRetryCount;
	}
	public Integer getExecutorFailRetryCount() {
		// The retry count has no range check, so zero or negative values are kept as given.
		return executorFailRetryCount;
	}
	public void setFailAlarm(Integer failAlarm) {
		this.failAlarm = failAlarm;
	}
	public Integer getFailAlarm() {
		// failAlarm is required, while the other Integer fields stay optional.
		if(failAlarm == null) {
			throw new RuntimeException("failAlarm不能为null");
		}
		return failAlarm;
	}
	public void setAlarmEmail(String alarmEmail) {
		this.alarmEmail = alarmEmail;
	}
	public String getAlarmEmail() {
		return alarmEmail;
	}
	public void setChildJobIds(List<Integer> childJobIds) {
		// The list reference is kept, not copied, so later changes by the caller are visible to
		// readers of this model.
		this.childJobIds = childJobIds;
	}
	public List<Integer> getChildJobIds() {
		return childJobIds;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	public String getJobId() {
		// Any non-null id passes, including an empty string. A missing id fails only when it is
		// read here, not when the model is filled.
		if(jobId == null) {
			throw new RuntimeException("jobId不能为null");
		}
		return jobId;
	}
}
