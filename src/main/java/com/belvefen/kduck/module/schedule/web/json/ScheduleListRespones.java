/*
 * Carries one read-only row of the schedule log list, joining a log entry's handle time, handle
 * code, alarm status and id with the code, name and type of its job. Every value is fixed by the
 * seven-argument constructor, and only getters follow.
 */
package com.belvefen.kduck.module.schedule.web.json;

import java.util.Date;

/**
 * 调度日志列表的一行：日志及其任务的编码、名称和类型。
 */
public class ScheduleListRespones {

    private String jobCode;// 任务编码
    private String jobName;// 任务名称
    private Integer jobType;// 任务类型1:计划，2:临时
    private Date handleTime;// 执行时间
    private Integer handleCode;// 执行结果码
    private Integer alarmStatus;// 告警状态
    private Long logId;// 日志id

    /**
     * Argument order matters: jobType, handleCode and alarmStatus are all Integer, and jobCode and
     * jobName are both String, so swapping two of the same type still compiles and puts a value in
     * the wrong field.
     */
    public ScheduleListRespones(String jobCode, String jobName, Integer jobType, Date handleTime,
                                Integer handleCode, Integer alarmStatus, Long logId) {
        this.jobCode = jobCode;
        this.jobName = jobName;
        this.jobType = jobType;
        this.handleTime = handleTime;
        this.handleCode = handleCode;
        this.alarmStatus = alarmStatus;
        this.logId = logId;
    }

    public String getJobCode() {
        return jobCode;
    }

    public String getJobName() {
        return jobName;
    }

    public Integer getJobType() {
        return jobType;
    }

    public Date getHandleTime() {
        return handleTime;
    }

    public Integer getHandleCode() {
        return handleCode;
    }

    public Integer getAlarmStatus() {
        return alarmStatus;
    }

    public Long getLogId() {
        return logId;
    }
}
