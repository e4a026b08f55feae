/*
 * Carries the two results of one log entry as a read-only value: the trigger outcome as code and
 * message, and the handle outcome as time and message. All four values come in through the
 * constructor and there are no setters.
 */
package com.belvefen.kduck.module.schedule.web.json;

import java.util.Date;

/**
 * 一条调度日志的执行情况：调度结果与执行结果。
 */
public class ScheduleExecuteRespones {

    private Integer triggerCode;// 调度结果码
    private Date handleTime;// 执行时间
    private String triggerMsg;// 调度信息
    private String handleMsg;// 执行信息

    /**
     * Any argument may be null, since every field is a reference type, and each getter returns its
     * value unchanged.
     */
    public ScheduleExecuteRespones(Integer triggerCode, Date handleTime, String triggerMsg, String handleMsg) {
        this.triggerCode = triggerCode;
        this.handleTime = handleTime;
        this.triggerMsg = triggerMsg;
        this.handleMsg = handleMsg;
    }

    public Integer getTriggerCode() {
        return triggerCode;
    }

    public Date getHandleTime() {
        return handleTime;
    }

    public String getTriggerMsg() {
        return triggerMsg;
    }

    public String getHandleMsg() {
        return handleMsg;
    }
}
