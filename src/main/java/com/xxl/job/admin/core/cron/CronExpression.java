package com.xxl.job.admin.core.cron;

import java.text.ParseException;
import java.util.Date;

/**
 * A Quartz cron expression: the next fire time after a date, or null when there is none.
 */
public class CronExpression {

    private final org.quartz.CronExpression cronExpression;

    public CronExpression(String cronExpression) throws ParseException {
        this.cronExpression = new org.quartz.CronExpression(cronExpression);
    }

    public static boolean isValidExpression(String cronExpression) {
        return org.quartz.CronExpression.isValidExpression(cronExpression);
    }

    public Date getTimeAfter(Date afterTime) {
        return cronExpression.getTimeAfter(afterTime);
    }

    public Date getNextValidTimeAfter(Date date) {
        return cronExpression.getNextValidTimeAfter(date);
    }
}
