/*
 * Validates and stores jobs through the DAOs and keeps the scheduler in step with each job's
 * trigger status. add schedules a job that is saved as started, update reschedules a job that was
 * already started, start and stop write the status before scheduling or unscheduling, and remove
 * unschedules before deleting. Defaults are filled in before valid runs, so a missing schedule
 * type or glue type is set first and then checked. The dashboard and chart figures come from the
 * log report per day, and count reads any missing figure as zero.
 */
package com.xxl.job.admin.service.impl;

import com.xxl.job.admin.core.cron.CronExpression;
import com.xxl.job.admin.core.model.XxlJobGroup;
import com.xxl.job.admin.core.model.XxlJobInfo;
import com.xxl.job.admin.core.schedule.XxlJobDynamicScheduler;
import com.xxl.job.admin.core.util.I18nUtil;
import com.xxl.job.admin.dao.XxlJobGroupDao;
import com.xxl.job.admin.dao.XxlJobInfoDao;
import com.xxl.job.admin.dao.XxlJobLogDao;
import com.xxl.job.admin.service.XxlJobService;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.glue.GlueTypeEnum;
import com.xxl.job.core.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Jobs kept in xxl_job_info, scheduled by XxlJobDynamicScheduler, counted from xxl_job_log.
 */
@Service
public class XxlJobServiceImpl implements XxlJobService {

    @Resource
    private XxlJobGroupDao xxlJobGroupDao;
    @Resource
    private XxlJobInfoDao xxlJobInfoDao;
    @Resource
    private XxlJobLogDao xxlJobLogDao;
    @Resource
    private XxlJobDynamicScheduler xxlJobDynamicScheduler;

    @Override
    public ReturnT<String> add(XxlJobInfo jobInfo) {
        // Defaults: the CRON schedule type and BEAN glue, both set before validation.
        if (jobInfo.getScheduleType() == null) {
            jobInfo.setScheduleType("CRON");
        }
        if (jobInfo.getGlueType() == null) {
            jobInfo.setGlueType(GlueTypeEnum.BEAN.name());
        }
        ReturnT<String> valid = valid(jobInfo);
        if (valid != null) {
            return valid;
        }
        // save sets the generated id on jobInfo; an id below 1 means none came back, so the job is
        // reported as not added.
        xxlJobInfoDao.save(jobInfo);
        if (jobInfo.getId() < 1) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, "新增任务失败");
        }
        // Only a job stored with trigger status 1 is scheduled now; any other status waits for
        // start.
        if (jobInfo.getTriggerStatus() == 1) {
            xxlJobDynamicScheduler.schedule(jobInfo);
        }
        // The content is the new id as text, for example "42".
        return new ReturnT<String>(String.valueOf(jobInfo.getId()));
    }

    @Override
    public ReturnT<String> update(XxlJobInfo jobInfo) {
        XxlJobInfo exists = xxlJobInfoDao.loadById(jobInfo.getId());
        if (exists == null) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("jobinfo_job_not_exist"));
        }
        // A null here keeps the stored value, so a request without a schedule type or glue type is
        // validated and saved with the existing ones.
        if (jobInfo.getScheduleType() == null) {
            jobInfo.setScheduleType(exists.getScheduleType());
        }
        if (jobInfo.getGlueType() == null) {
            jobInfo.setGlueType(exists.getGlueType());
        }
        ReturnT<String> valid = valid(jobInfo);
        if (valid != null) {
            return valid;
        }
        xxlJobInfoDao.update(jobInfo);
        // a started job goes on with its new cron
        if (exists.getTriggerStatus() == 1) {
            // Reloads after the update so the scheduler gets the stored row. The status checked is
            // the one from before the update, so a stopped job stays unscheduled.
            xxlJobDynamicScheduler.schedule(xxlJobInfoDao.loadById(jobInfo.getId()));
        }
        return ReturnT.SUCCESS;
    }

    /**
     * Null when the job may be stored, else the refusal.
     */
    private ReturnT<String> valid(XxlJobInfo jobInfo) {
        // The job's group must exist, so a job cannot refer to a missing group.
        XxlJobGroup group = xxlJobGroupDao.load(jobInfo.getJobGroup());
        if (group == null) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("jobinfo_field_jobgroup_unvalid"));
        }
        if (jobInfo.getJobDesc() == null || jobInfo.getJobDesc().trim().isEmpty()) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("system_please_input") + I18nUtil.getString("jobinfo_field_jobdesc"));
        }
        // FIX_RATE takes its rate in seconds, every other schedule type a cron
        if ("FIX_RATE".equals(jobInfo.getScheduleType())) {
            // From 1 to 9 digits with no leading zero: "60" passes, while "0", "060" and
            // "1234567890" are refused. The largest value, 999999999, fits in an int.
            if (jobInfo.getScheduleConf() == null || !jobInfo.getScheduleConf().matches("[1-9][0-9]{0,8}")) {
                return new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("jobinfo_field_fixrate_unvalid"));
            }
        } else if (jobInfo.getScheduleConf() == null || !CronExpression.isValidExpression(jobInfo.getScheduleConf())) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("jobinfo_field_cron_unvalid"));
        }
        return null;
    }

    @Override
    public ReturnT<String> remove(int id) {
        // Unscheduled first, so that no new trigger is started for a row that is being deleted.
        xxlJobDynamicScheduler.unschedule(id);
        xxlJobInfoDao.delete(id);
        return ReturnT.SUCCESS;
    }

    @Override
    public ReturnT<String> start(int id) {
        XxlJobInfo jobInfo = xxlJobInfoDao.loadById(id);
        if (jobInfo == null) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("jobinfo_job_not_exist"));
        }
        // jobInfo was loaded before this status change, so it still carries the old trigger status
        // when it is passed to schedule.
        xxlJobInfoDao.updateTriggerStatus(id, 1);
        xxlJobDynamicScheduler.schedule(jobInfo);
        return ReturnT.SUCCESS;
    }

    @Override
    public ReturnT<String> stop(int id) {
        XxlJobInfo jobInfo = xxlJobInfoDao.loadById(id);
        if (jobInfo == null) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("jobinfo_job_not_exist"));
        }
        // The stored status goes to 0 before the job is unscheduled.
        xxlJobInfoDao.updateTriggerStatus(id, 0);
        xxlJobDynamicScheduler.unschedule(id);
        return ReturnT.SUCCESS;
    }

    @Override
    public Map<String, Object> dashboardInfo() {
        int jobLogCount = 0;
        int jobLogSuccessCount = 0;
        // Null bounds cover every day. A day with running 2, suc 5 and fail 1 adds 8 to the log
        // count and 5 to the success count.
        for (Map<String, Object> day : xxlJobLogDao.findLogReport(null, null)) {
            jobLogCount += count(day, "running") + count(day, "suc") + count(day, "fail");
            jobLogSuccessCount += count(day, "suc");
        }
        // executors: the distinct addresses of all groups
        Set<String> executorAddressSet = new HashSet<>();
        for (XxlJobGroup group : xxlJobGroupDao.findAll()) {
            if (group.getAddressList() != null) {
                for (String address : group.getAddressList().split(",")) {
                    if (!address.trim().isEmpty()) {
                        executorAddressSet.add(address.trim());
                    }
                }
            }
        }
        Map<String, Object> dashboardMap = new HashMap<>();
        dashboardMap.put("jobInfoCount", xxlJobInfoDao.findAllCount());
        dashboardMap.put("jobLogCount", jobLogCount);
        dashboardMap.put("jobLogSuccessCount", jobLogSuccessCount);
        dashboardMap.put("executorCount", executorAddressSet.size());
        return dashboardMap;
    }

    @Override
    public ReturnT<Map<String, Object>> chartInfo(Date startDate, Date endDate) {
        // the task API's dates are optional: no end is now, no start is the start of the end's day
        endDate = endDate != null ? endDate : new Date();
        startDate = startDate != null ? startDate : DateUtil.parseDateTime(DateUtil.formatDate(endDate) + " 00:00:00");
        // Keyed by the day's text, so days are looked up in the loop below. A day without logs is
        // absent here and counts as zero.
        Map<String, Map<String, Object>> reportByDay = new HashMap<>();
        for (Map<String, Object> day : xxlJobLogDao.findLogReport(startDate, endDate)) {
            reportByDay.put(String.valueOf(day.get("triggerDay")), day);
        }
        List<String> triggerDayList = new ArrayList<>();
        List<Integer> triggerDayCountRunningList = new ArrayList<>();
        List<Integer> triggerDayCountSucList = new ArrayList<>();
        List<Integer> triggerDayCountFailList = new ArrayList<>();
        int triggerCountRunningTotal = 0;
        int triggerCountSucTotal = 0;
        int triggerCountFailTotal = 0;

        // one entry per day from the start date's day to the end date's day
        Calendar day = Calendar.getInstance();
        // Starts at midnight of the start date's day, so a start at 15:30 on day 1 with an end at
        // 09:00 on day 3 gives day 1, day 2 and day 3. If the start's day falls after the end, the
        // lists are empty and the totals are 0.
        day.setTime(DateUtil.parseDateTime(DateUtil.formatDate(startDate) + " 00:00:00"));
        while (!day.getTime().after(endDate)) {
            String dayText = DateUtil.formatDate(day.getTime());
            Map<String, Object> report = reportByDay.get(dayText);
            int running = count(report, "running");
            int suc = count(report, "suc");
            int fail = count(report, "fail");
            triggerDayList.add(dayText);
            triggerDayCountRunningList.add(running);
            triggerDayCountSucList.add(suc);
            triggerDayCountFailList.add(fail);
            triggerCountRunningTotal += running;
            triggerCountSucTotal += suc;
            triggerCountFailTotal += fail;
            // Adding to DAY_OF_MONTH carries over into the next month or year.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        Map<String, Object> result = new HashMap<>();
        result.put("triggerDayList", triggerDayList);
        result.put("triggerDayCountRunningList", triggerDayCountRunningList);
        result.put("triggerDayCountSucList", triggerDayCountSucList);
        result.put("triggerDayCountFailList", triggerDayCountFailList);
        result.put("triggerCountRunningTotal", triggerCountRunningTotal);
        result.put("triggerCountSucTotal", triggerCountSucTotal);
        result.put("triggerCountFailTotal", triggerCountFailTotal);
        return new ReturnT<Map<String, Object>>(result);
    }

    /**
     * A null report or a missing key gives 0. Any Number type from the database, Long or
     * BigDecimal alike, is truncated by intValue; a value that is not a Number throws
     * ClassCastException.
     */
    private static int count(Map<String, Object> report, String key) {
        Object value = report != null ? report.get(key) : null;
        return value != null ? ((Number) value).intValue() : 0;
    }
}
