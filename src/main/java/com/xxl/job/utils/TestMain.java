/*
 * Checks a fixed list of cron strings against the admin CronExpression parser and prints each one
 * that has no fire time after the current moment, such as the expressions limited to 2016-2017 or
 * to 2023. Every string is parsed in turn, and a malformed one throws ParseException out of main
 * and stops the run.
 */
package com.xxl.job.utils;

import com.xxl.job.admin.core.cron.CronExpression;

import java.text.ParseException;
import java.util.Date;

public class TestMain {

    public static void main(String[] args) throws ParseException {

        String[] cronExpressions = {"0 0 * * * ?",
                "0 0 0 * * ?",
                "0 0 8/3 * * ?",
                "0 0 12 * * ?",
                "0 0 8 * * ?",
                "0 */5 * * * ?",
                " 0 0 0 * * ?",
                " 0 0 8 * * ?",
                "0 0 12 * * ?",
                "0 0 4 * * ?",
                "0 0 7 * * ?",
                "0 0 7 * * ?",
                "0 0 0 * * ?",
                "0 0 7 * * ?",
                "0 0 7 * * ?",
                "0 0 0 * * ?",
                "0 0 9 * * ?",
                "0/10 * * * * ?",
                "0/10 * * * * ?",
                "0 0 8 * * ?",
                "0 30 2 * * ?",
                "0 30 1 * * ?",
                "1 1 1 L 12 ?",
                "0 15 0 * * ?",
                "0 0 0 1 1 ?",
                "0 0 8/3 * * ?",
                "0 0 8/3 * * ?",
                "0 0/1 * * * ?",
                "0 0/1 9 4 5 ? 2023-2023",
                "0 0/1 * 5,6 6 ? 2023-2023",
                "0 0/1 * 20,21 6 ? 2023-2023",
                "0 20 0 * * ?",
                "0 */30 * * * ?",
                "0 0 0/2 * * ?",
                "0 0 0/1 * * ?",
                "* * * * * ? 2016-2017",
                "0 0 8/3 * * ?",
                "0 */20 * * * ?"};
        // This repeats the first step of the interval check in the export's convert: a null next
        // time is the case where convert keeps the expression as plain cron.
        for (String cron : cronExpressions) {
            CronExpression cronExpression = new CronExpression(cron);

            Date now = new Date();
            Date nextDate = cronExpression.getTimeAfter(now);

            if (nextDate == null) {
                System.out.println(cron);
            }

        }
    }
}
