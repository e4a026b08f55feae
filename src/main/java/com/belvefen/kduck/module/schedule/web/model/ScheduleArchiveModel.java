/*
 * Carries an archive request as a bean filled through its setters. Both fields are plain strings,
 * and neither setter checks the range keyword or the date format.
 */
package com.belvefen.kduck.module.schedule.web.model;

/**
 * 日志归档的范围：startDate 为 all、month、threeMonth、sixMonth 或 year（该时长之前的日志），endDate 可再限定触发时间不晚于它。
 */
public class ScheduleArchiveModel {

    private String startDate;// 归档范围
    private String endDate;// 截止时间 yyyy-MM-dd HH:mm:ss，可不填

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
