/*
 * Mutable bean that groups the run statistics: two counts plus a per-day and a total breakdown,
 * each set through its own setter.
 */
package com.belvefen.kduck.module.schedule.web.json;

/**
 * 运行统计：任务数、调度次数、按天统计和总次数。
 */
public class GetRunStatisticsRespones {

    private Integer scheduleCount;// 任务数
    private Integer taskCount;// 调度次数
    /**
     * Null until setDateStatis is called; nothing here creates it.
     */
    private DateStatisData dateStatis;
    /**
     * The same holds for the total breakdown.
     */
    private SucceedStatisData succeedStatis;

    public Integer getScheduleCount() {
        return scheduleCount;
    }

    public void setScheduleCount(Integer scheduleCount) {
        this.scheduleCount = scheduleCount;
    }

    public Integer getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(Integer taskCount) {
        this.taskCount = taskCount;
    }

    public DateStatisData getDateStatis() {
        return dateStatis;
    }

    public void setDateStatis(DateStatisData dateStatis) {
        this.dateStatis = dateStatis;
    }

    public SucceedStatisData getSucceedStatis() {
        return succeedStatis;
    }

    public void setSucceedStatis(SucceedStatisData succeedStatis) {
        this.succeedStatis = succeedStatis;
    }
}
