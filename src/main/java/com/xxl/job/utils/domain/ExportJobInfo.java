package com.xxl.job.utils.domain;

import java.util.List;

/**
 * The jobs of one app, as ExportMain writes them for SchedulerX.
 */
public class ExportJobInfo {
    private String appName;
    private List<JobConfigInfo> jobConfigInfo;

    /**
     * The resource kind named in the export file.
     */
    public String kind() {
        return "ExportJobInfo";
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public List<JobConfigInfo> getJobConfigInfo() {
        return jobConfigInfo;
    }

    public void setJobConfigInfo(List<JobConfigInfo> jobConfigInfo) {
        this.jobConfigInfo = jobConfigInfo;
    }
}
