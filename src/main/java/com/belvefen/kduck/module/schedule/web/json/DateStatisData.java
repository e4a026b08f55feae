/*
 * Bean with four string lists for per-day run counts, written and read through plain setters and
 * getters.
 */
package com.belvefen.kduck.module.schedule.web.json;

import java.util.List;

/**
 * 按天的运行统计：日期及每天成功、失败、进行中的次数（字符串）。
 */
public class DateStatisData {

    /**
     * Nothing here keeps the four lists the same length; pairing a date with its counts by
     * position is left to whoever fills them.
     */
    private List<String> dates;
    private List<String> success;
    private List<String> failed;
    private List<String> progress;

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    public List<String> getSuccess() {
        return success;
    }

    public void setSuccess(List<String> success) {
        this.success = success;
    }

    public List<String> getFailed() {
        return failed;
    }

    public void setFailed(List<String> failed) {
        this.failed = failed;
    }

    public List<String> getProgress() {
        return progress;
    }

    public void setProgress(List<String> progress) {
        this.progress = progress;
    }
}
