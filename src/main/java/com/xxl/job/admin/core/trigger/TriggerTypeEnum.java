/*
 * The reasons a job can be triggered. Each carries a display title, which XxlJobTrigger writes
 * into the log's trigger message.
 */
package com.xxl.job.admin.core.trigger;

/**
 * Why a job was triggered.
 */
public enum TriggerTypeEnum {

    MANUAL("手动触发"),
    CRON("Cron触发"),
    RETRY("失败重试触发"),
    PARENT("父任务触发"),
    API("API触发");

    private final String title;

    TriggerTypeEnum(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
