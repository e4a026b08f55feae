/*
 * Names the SchedulerX time types an export can use and wraps each library constant, so
 * TimeConfig.timeType can hold that constant's number.
 */
package com.xxl.job.utils.domain;

/**
 * SchedulerX's time types that ExportMain writes; the values are SchedulerX's own.
 */
public enum TimeType {
    NONE(com.alibaba.schedulerx.common.domain.TimeType.NONE),
    CRON(com.alibaba.schedulerx.common.domain.TimeType.CRON),
    FIXED_RATE(com.alibaba.schedulerx.common.domain.TimeType.FIXED_RATE),
    SECOND_DELAY(com.alibaba.schedulerx.common.domain.TimeType.SECOND_DELAY);

    private final com.alibaba.schedulerx.common.domain.TimeType type;

    TimeType(com.alibaba.schedulerx.common.domain.TimeType type) {
        this.type = type;
    }

    /**
     * The number comes from the wrapped constant, not from this enum's ordinal.
     */
    public int getValue() {
        return type.getValue();
    }
}
