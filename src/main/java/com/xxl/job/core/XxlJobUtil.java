/*
 * Converts between SchedulerX and XXL-JOB types in two directions: a SchedulerX JobContext becomes
 * an XxlJobContext, and an XXL-JOB ReturnT becomes a SchedulerX ProcessResult.
 */
package com.xxl.job.core;

import com.alibaba.schedulerx.worker.domain.JobContext;
import com.alibaba.schedulerx.worker.processor.ProcessResult;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.context.XxlJobContext;

public class XxlJobUtil {
    public static XxlJobContext convert2XxlJobContext(JobContext jobContext){
        // A null sharding id falls back to 0.
        int shardingId = 0;
        if (jobContext.getShardingId() != null) {
            shardingId = jobContext.getShardingId().intValue();
        }
        String parameters = null;
        // Non-empty instance parameters win; otherwise the job parameters are used, even if those
        // are null.
        if (jobContext.getInstanceParameters() != null && !jobContext.getInstanceParameters().isEmpty()){
            parameters = jobContext.getInstanceParameters();
        } else {
            parameters = jobContext.getJobParameters();
        }
        return new XxlJobContext(jobContext.getJobId(),
                parameters,
                null,
                shardingId,
                jobContext.getShardingNum());
    }

    public static ProcessResult covert2ProcessResult(ReturnT<?> result){
        // Only the code decides success, and the message is carried over unchanged either way.
        if(result.getCode() == ReturnT.SUCCESS_CODE){
            return new ProcessResult(true, result.getMsg());
        }
        return new ProcessResult(false, result.getMsg());
    }

}
