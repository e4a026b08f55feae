package com.xxl.job.admin.core.cron;

import com.xxl.job.admin.core.model.valueobject.TmpJobConfig;
import com.xxl.job.core.util.DateUtil;

import java.util.Date;

/**
 * The run times of a tmp job: the next time of its config after a date, or null when there is none.
 */
public class TmpExpression {

    public static Date getNextTime(TmpJobConfig config, Date after) {
        Date next = null;
        if (config.getExecuteTimes() == null) {
            return null;
        }
        for (String text : config.getExecuteTimes()) {
            Date time = DateUtil.parseDateTime(text);
            if (time == null) {
                throw new IllegalArgumentException("临时任务执行时间格式错误：" + text);
            }
            if (time.after(after) && (next == null || time.before(next))) {
                next = time;
            }
        }
        return next;
    }
}
