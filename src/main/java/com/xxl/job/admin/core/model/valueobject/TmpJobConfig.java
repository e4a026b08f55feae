package com.xxl.job.admin.core.model.valueobject;

import java.util.List;

/**
 * The JSON config of a tmp job: the times it runs at, as "yyyy-MM-dd HH:mm:ss",
 * e.g. {"executeTimes":["2030-01-01 08:00:00","2030-01-02 08:00:00"]}.
 */
public class TmpJobConfig {

    private List<String> executeTimes;

    public List<String> getExecuteTimes() {
        return executeTimes;
    }

    public void setExecuteTimes(List<String> executeTimes) {
        this.executeTimes = executeTimes;
    }
}
