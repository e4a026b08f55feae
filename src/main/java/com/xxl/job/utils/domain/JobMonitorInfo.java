package com.xxl.job.utils.domain;

/**
 * The monitoring part of an exported job.
 */
public class JobMonitorInfo {
    private MonitorConfig monitorConfig;

    public MonitorConfig getMonitorConfig() {
        return monitorConfig;
    }

    public void setMonitorConfig(MonitorConfig monitorConfig) {
        this.monitorConfig = monitorConfig;
    }
}
