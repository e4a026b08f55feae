package com.xxl.job.utils.domain;

/**
 * When an exported job fires: a SchedulerX time type and its expression.
 */
public class TimeConfig {
    private int timeType;
    private String timeExpression;

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public String getTimeExpression() {
        return timeExpression;
    }

    public void setTimeExpression(String timeExpression) {
        this.timeExpression = timeExpression;
    }
}
