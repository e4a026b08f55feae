/*
 * Runs one trigger of a job synchronously on the calling thread. It loads the job, picks one
 * executor address, stores a log row, calls the executor's run and writes the outcome back onto
 * that same row. The log is saved before the call so that its generated id and trigger time can
 * travel in TriggerParam; updateTriggerInfo then completes the row. An unknown job id logs a
 * warning and stores nothing. A missing address still stores a log, with a failure trigger code.
 */
package com.xxl.job.admin.core.trigger;

import com.xxl.job.admin.core.conf.XxlJobAdminConfig;
import com.xxl.job.admin.core.model.XxlJobGroup;
import com.xxl.job.admin.core.model.XxlJobInfo;
import com.xxl.job.admin.core.model.XxlJobLog;
import com.xxl.job.admin.core.schedule.XxlJobDynamicScheduler;
import com.xxl.job.admin.core.util.I18nUtil;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.biz.model.TriggerParam;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One trigger of a job: a log row, the run call to the first executor address, and its result on
 * the log.
 */
public class XxlJobTrigger {
    private static final Logger logger = LoggerFactory.getLogger(XxlJobTrigger.class);

    public static void trigger(int jobId, TriggerTypeEnum triggerType, int failRetryCount, String executorShardingParam, String executorParam, String addressList) {
        XxlJobAdminConfig config = XxlJobAdminConfig.getAdminConfig();
        XxlJobInfo jobInfo = config.getXxlJobInfoDao().loadById(jobId);
        if (jobInfo == null) {
            logger.warn(">>>>>>>>>>>> trigger fail, jobId invalid，jobId={}", jobId);
            return;
        }
        // The override is set only on the loaded copy, which is not saved back here; the stored
        // job keeps its own parameter.
        if (executorParam != null) {
            jobInfo.setExecutorParam(executorParam);
        }
        // A blank list such as "  " counts as absent. An unknown group leaves the address list
        // null.
        if (addressList == null || addressList.trim().isEmpty()) {
            XxlJobGroup group = config.getXxlJobGroupDao().load(jobInfo.getJobGroup());
            addressList = group != null ? group.getAddressList() : null;
        }
        String address = null;
        if (addressList != null) {
            // Takes the first non-blank entry and ignores the rest: " ,a:9999 , b:9999" gives
            // "a:9999".
            for (String item : addressList.split(",")) {
                if (!item.trim().isEmpty()) {
                    address = item.trim();
                    break;
                }
            }
        }

        // the log first: its id and trigger time (whole seconds, as stored) go to the executor
        XxlJobLog jobLog = new XxlJobLog();
        jobLog.setJobGroup(jobInfo.getJobGroup());
        jobLog.setJobId(jobId);
        jobLog.setExecutorAddress(address);
        jobLog.setExecutorHandler(jobInfo.getExecutorHandler());
        jobLog.setExecutorParam(jobInfo.getExecutorParam());
        jobLog.setExecutorShardingParam(executorShardingParam);
        // A negative count means the job's own count: -1 takes the job's value, while 0 is kept as
        // 0.
        jobLog.setExecutorFailRetryCount(failRetryCount >= 0 ? failRetryCount : jobInfo.getExecutorFailRetryCount());
        // Truncated to whole seconds, for example 12345 ms becomes 12000.
        jobLog.setTriggerTime(new Date(System.currentTimeMillis() / 1000 * 1000));
        // save sets the generated id on jobLog, which the TriggerParam below reads.
        config.getXxlJobLogDao().save(jobLog);

        ReturnT<String> triggerResult;
        if (address == null) {
            // With no address there is no remote call; the failure code 500 and the message looked
            // up by key are recorded instead.
            triggerResult = new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("jobconf_trigger_address_empty"));
        } else {
            TriggerParam triggerParam = new TriggerParam();
            triggerParam.setJobId(jobId);
            triggerParam.setExecutorHandler(jobInfo.getExecutorHandler());
            triggerParam.setExecutorParams(jobInfo.getExecutorParam());
            triggerParam.setLogId(jobLog.getId());
            // The same truncated milliseconds as the stored trigger time.
            triggerParam.setLogDateTime(jobLog.getTriggerTime().getTime());
            // Always a single shard: the total is 1 and broadcastIndex keeps its default of 0.
            triggerParam.setBroadcastTotal(1);
            // Nothing here catches an exception from this call; if one is thrown,
            // updateTriggerInfo below is not reached.
            triggerResult = XxlJobDynamicScheduler.getExecutorBiz(address).run(triggerParam);
        }

        jobLog.setTriggerCode(triggerResult.getCode());
        // HTML text with <br> between the trigger type's title, the address (the text "null" when
        // there is none) and the run code, followed by the reply's message when it has one.
        jobLog.setTriggerMsg(I18nUtil.getString("jobconf_trigger_type") + "：" + triggerType.getTitle()
                + "<br>" + I18nUtil.getString("jobconf_trigger_exe_regaddress") + "：" + address
                + "<br>" + I18nUtil.getString("jobconf_trigger_run") + "：" + triggerResult.getCode()
                + (triggerResult.getMsg() != null ? " " + triggerResult.getMsg() : ""));
        config.getXxlJobLogDao().updateTriggerInfo(jobLog);
    }
}
