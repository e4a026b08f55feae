package com.xxl.job.utils.domain;

/**
 * The monitoring settings of an exported job: its timeout.
 */
public class MonitorConfig {
    private long timeout;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
