package com.xxl.job.admin.dao;

import com.xxl.job.admin.core.model.XxlJobLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * Trigger logs in xxl_job_log. logStatus: 1 success, 2 failure, 3 running, anything else all.
 */
public interface XxlJobLogDao {

    List<XxlJobLog> pageList(@Param("offset") int offset, @Param("pagesize") int pagesize, @Param("jobGroup") int jobGroup,
                             @Param("jobId") int jobId, @Param("triggerTimeStart") Date triggerTimeStart,
                             @Param("triggerTimeEnd") Date triggerTimeEnd, @Param("logStatus") int logStatus);

    int pageListCount(@Param("offset") int offset, @Param("pagesize") int pagesize, @Param("jobGroup") int jobGroup,
                      @Param("jobId") int jobId, @Param("triggerTimeStart") Date triggerTimeStart,
                      @Param("triggerTimeEnd") Date triggerTimeEnd, @Param("logStatus") int logStatus);

    XxlJobLog load(@Param("id") long id);

    /**
     * Stores a new log and sets its generated id on it.
     */
    int save(XxlJobLog log);

    int updateTriggerInfo(XxlJobLog log);

    int updateHandleInfo(XxlJobLog log);

    /**
     * Per day (triggerDay, yyyy-MM-dd) of the logs triggered from..to (null = no bound): the
     * running, suc and fail counts.
     */
    List<Map<String, Object>> findLogReport(@Param("from") Date from, @Param("to") Date to);
}
