/*
 * Carries one log row from JobLogService. Its RowMapper sets the log columns through setters and
 * puts the joined job's code, name and type into a map, which the typed getters read back by key.
 */
package com.belvefen.kduck.module.schedule.service;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 调度日志所见的一条日志：xxl_job_log 的一行，其任务的 jobCode、jobName、jobType 按键取值。
 */
public class JobLog {

    private Long id;// 日志id
    private Integer triggerCode;// 调度结果码
    private String triggerMsg;// 调度信息
    private Date handleTime;// 执行时间
    private Integer handleCode;// 执行结果码
    private String handleMsg;// 执行信息
    private Integer alarmStatus;// 告警状态
    /**
     * A fresh empty map per instance; JobLogService puts in only the keys jobCode, jobName and
     * jobType.
     */
    private Map<String, Object> values = new HashMap<>();// 任务的各项，按键

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTriggerCode() {
        return triggerCode;
    }

    public void setTriggerCode(Integer triggerCode) {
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

    public Integer getHandleCode() {
        return handleCode;
    }

    public void setHandleCode(Integer handleCode) {
        this.handleCode = handleCode;
    }

    public String getHandleMsg() {
        return handleMsg;
    }

    public void setHandleMsg(String handleMsg) {
        this.handleMsg = handleMsg;
    }

    public Integer getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(Integer alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public String getValueAsString(String key) {
        Object value = values.get(key);
        // A missing key and a null value both give null; any other value gives its toString().
        return value == null ? null : value.toString();
    }

    public Integer getValueAsInteger(String key) {
        Object value = values.get(key);
        // Parses toString(), so an Integer 2 and a String "2" both give 2; a non-numeric value
        // throws NumberFormatException.
        return value == null ? null : Integer.valueOf(value.toString());
    }
}
