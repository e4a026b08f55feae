/*
 * Keeps at most one live ScheduledFuture per job id in scheduledJobs, created on a five-thread
 * Spring task scheduler. Each fire calls JobTriggerPoolHelper.trigger with type CRON, retry -1 and
 * no parameters. Calls depend on order: afterPropertiesSet initializes the pool before
 * ApplicationReadyEvent lets scheduleStartedJobs schedule every job that findStarted returns, and
 * destroy shuts the pool down. Separately, a static map caches one ExecutorBizClient per trimmed
 * address, shared by every caller in the JVM.
 */
package com.xxl.job.admin.core.schedule;

import com.xxl.job.admin.core.conf.XxlJobAdminConfig;
import com.xxl.job.admin.core.cron.CronExpression;
import com.xxl.job.admin.core.model.XxlJobInfo;
import com.xxl.job.admin.core.thread.JobTriggerPoolHelper;
import com.xxl.job.admin.core.trigger.TriggerTypeEnum;
import com.xxl.job.admin.dao.XxlJobInfoDao;
import com.xxl.job.core.biz.ExecutorBiz;
import com.xxl.job.core.biz.client.ExecutorBizClient;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Component;

/**
 * Fires the started jobs on their cron or fixed rate (all of them again at start), and keeps one executor
 * client per address.
 */
@Component
public class XxlJobDynamicScheduler implements InitializingBean, DisposableBean {
    private static final Logger logger = LoggerFactory.getLogger(XxlJobDynamicScheduler.class);

    /**
     * Entries are never removed here; each client gets the token the admin config holds when it is
     * first created.
     */
    private static final Map<String, ExecutorBiz> executorBizRepository = new ConcurrentHashMap<>();

    /**
     * Job id to its live future; schedule always unschedules first, so a job never has two
     * futures.
     */
    private final Map<Integer, ScheduledFuture<?>> scheduledJobs = new ConcurrentHashMap<>();
    private final ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();

    @Resource
    private XxlJobInfoDao xxlJobInfoDao;

    @Override
    public void afterPropertiesSet() {
        // At most five fires run at the same time on this pool; more due fires wait for a thread.
        taskScheduler.setPoolSize(5);
        taskScheduler.setThreadNamePrefix("xxl-job-admin-schedule-");
        taskScheduler.initialize();
    }

    /**
     * Schedules every started job once the back end is up.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void scheduleStartedJobs() {
        for (XxlJobInfo jobInfo : xxlJobInfoDao.findStarted()) {
            schedule(jobInfo);
        }
    }

    /**
     * Fires the job on its cron (or every scheduleConf seconds for FIX_RATE) from now on, in place of any earlier schedule of it.
     */
    public void schedule(XxlJobInfo jobInfo) {
        // Cancelling first makes schedule also serve as reschedule. It also means that a job whose
        // new cron is invalid ends up with no schedule at all, not its old one.
        unschedule(jobInfo.getId());
        int jobId = jobInfo.getId();
        if ("FIX_RATE".equals(jobInfo.getScheduleType())) {
            // The first fire is now and then every scheduleConf seconds: "30" becomes 30000 ms. A
            // non-numeric value throws NumberFormatException to the caller, since only the cron
            // path catches parse errors.
            scheduledJobs.put(jobId, taskScheduler.scheduleAtFixedRate(() -> JobTriggerPoolHelper.trigger(jobId, TriggerTypeEnum.CRON, -1, null, null),
                    new Date(), Long.parseLong(jobInfo.getScheduleConf()) * 1000));
            return;
        }
        CronExpression cronExpression;
        try {
            // Invalid cron text makes the Quartz constructor throw, and a null scheduleConf ends
            // up in the RuntimeException branch; either way the job is logged and skipped.
            cronExpression = new CronExpression(jobInfo.getScheduleConf());
        } catch (ParseException | RuntimeException e) {
            logger.error(">>>>>>>>>>> xxl-job, job {} not scheduled, cron invalid: {}", jobInfo.getId(), jobInfo.getScheduleConf());
            return;
        }
        ScheduledFuture<?> future = taskScheduler.schedule(
                () -> JobTriggerPoolHelper.trigger(jobId, TriggerTypeEnum.CRON, -1, null, null),
                triggerContext -> {
                    // The next time counts from the last completed fire, or from now for the first
                    // one. For example, with a cron firing every five minutes and a fire that
                    // finished at 10:02:30, the next fire is 10:05:00. A null next time ends the
                    // schedule.
                    Date last = triggerContext.lastCompletionTime();
                    return cronExpression.getNextValidTimeAfter(last != null ? last : new Date());
                });
        // Spring returns null when the trigger gives no first time, for example a cron whose times
        // are all in the past, so nothing is stored.
        if (future != null) {
            scheduledJobs.put(jobId, future);
        }
    }

    public void unschedule(int jobId) {
        ScheduledFuture<?> future = scheduledJobs.remove(jobId);
        if (future != null) {
            // false lets a fire that is already running finish, and stops only the later ones.
            future.cancel(false);
        }
    }

    @Override
    public void destroy() {
        // Stops the pool when the context closes; the futures in scheduledJobs are not cancelled
        // one by one.
        taskScheduler.shutdown();
    }

    /**
     * The client of the executor at address, sending the admin's access token.
     */
    public static ExecutorBiz getExecutorBiz(String address) {
        // A null or blank address gives null rather than a client, so callers must check the
        // result.
        if (address == null || address.trim().isEmpty()) {
            return null;
        }
        // The key is trimmed, so " a " and "a" share one client; computeIfAbsent builds at most
        // one client per key even when threads race.
        return executorBizRepository.computeIfAbsent(address.trim(),
                key -> new ExecutorBizClient(key, XxlJobAdminConfig.getAdminConfig().getAccessToken()));
    }
}
