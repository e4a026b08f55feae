package com.xxl.job.admin.service;

import com.xxl.job.admin.core.model.XxlJobInfo;
import com.xxl.job.core.biz.model.ReturnT;

import java.util.Date;
import java.util.Map;

/**
 * Jobs: kept, checked, started and stopped on their schedule, and counted.
 */
public interface XxlJobService {

    /**
     * Stores a new job; the answer's content is its id.
     */
    ReturnT<String> add(XxlJobInfo jobInfo);

    ReturnT<String> update(XxlJobInfo jobInfo);

    ReturnT<String> remove(int id);

    ReturnT<String> start(int id);

    ReturnT<String> stop(int id);

    /**
     * jobInfoCount, jobLogCount, jobLogSuccessCount and executorCount.
     */
    Map<String, Object> dashboardInfo();

    /**
     * Per day from startDate to endDate: triggerDayList and the running, success and failure
     * counts, with their totals.
     */
    ReturnT<Map<String, Object>> chartInfo(Date startDate, Date endDate);
}
