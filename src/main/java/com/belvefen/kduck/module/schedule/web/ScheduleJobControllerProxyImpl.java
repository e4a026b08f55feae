/*
 * Adapts web-layer requests for scheduled jobs onto the job service, the log service and the
 * scheduler service. Each method copies request arguments into a filter map, a JobInfo or a
 * PlanJobInfo, calls exactly one backing service (and getRunStatistics two scheduler calls), and
 * maps the returned entities onto response objects. Statistics come from the scheduler's dashboard
 * and chart data over a period worked out from startDate. Upcoming run times are computed locally
 * from either a stored TmpJobConfig JSON or a cron expression. The only shared state is the static
 * ObjectMapper, configured once at class load.
 */
package com.belvefen.kduck.module.schedule.web;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belvefen.kduck.module.schedule.service.JobInfo;
import com.belvefen.kduck.module.schedule.service.JobInfoService;
import com.belvefen.kduck.module.schedule.service.JobLog;
import com.belvefen.kduck.module.schedule.service.JobLogService;
import com.belvefen.kduck.module.schedule.service.PlanJobInfo;
import com.belvefen.kduck.module.schedule.web.json.AddTaskRespones;
import com.belvefen.kduck.module.schedule.web.json.DateStatisData;
import com.belvefen.kduck.module.schedule.web.json.DeleteTaskManageRespones;
import com.belvefen.kduck.module.schedule.web.json.ExecuteTaskRespones;
import com.belvefen.kduck.module.schedule.web.json.GetChildScheduleRespones;
import com.belvefen.kduck.module.schedule.web.json.GetRunStatisticsRespones;
import com.belvefen.kduck.module.schedule.web.json.GetScheduleDetailRespones;
import com.belvefen.kduck.module.schedule.web.json.GetTaskManageListRespones;
import com.belvefen.kduck.module.schedule.web.json.NextExecutionTimeRespones;
import com.belvefen.kduck.module.schedule.web.json.ScheduleArchiveRespones;
import com.belvefen.kduck.module.schedule.web.json.ScheduleExecuteRespones;
import com.belvefen.kduck.module.schedule.web.json.ScheduleListRespones;
import com.belvefen.kduck.module.schedule.web.json.SucceedStatisData;
import com.belvefen.kduck.module.schedule.web.json.UpdateTaskRespones;
import com.belvefen.kduck.module.schedule.web.json.UpdateTaskStatusRespones;
import com.belvefen.kduck.module.schedule.web.model.AddTaskModel;
import com.belvefen.kduck.module.schedule.web.model.ScheduleArchiveModel;
import com.belvefen.kduck.module.schedule.web.model.UpdateTaskModel;
import com.belvefen.kduck.module.schedule.web.model.UpdateTaskStatusModel;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.web.exception.JsonException;
import com.xxl.job.admin.core.cron.CronExpression;
import com.xxl.job.admin.core.cron.TmpExpression;
import com.xxl.job.admin.core.model.valueobject.JobType;
import com.xxl.job.admin.core.model.valueobject.TmpJobConfig;
import com.xxl.job.admin.core.thread.JobTriggerPoolHelper;
import com.xxl.job.admin.core.trigger.TriggerTypeEnum;
import com.xxl.job.admin.service.XxlJobService;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Spring-managed implementation that holds no per-request state, so a single instance serves all
 * calls.
 */
@Component
public class ScheduleJobControllerProxyImpl implements ScheduleJobControllerProxy {

    @Autowired
    private JobInfoService jobInfoService;
    @Autowired
    private JobLogService jobLogService;
    @Resource
    private XxlJobService xxlJobService;


    /**
     * Shared by every call and used only by nextExecutionTime to read TmpJobConfig JSON; it is
     * configured in the static block before any instance method can run.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        //如果json中有新增的字段并且是实体类中不存在的，不报错
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public GetRunStatisticsRespones getRunStatistics(String startDate, Date endDate) throws JsonException {
        // The dashboard map supplies the job and log totals; each value is read through toString
        // and parsed, so any numeric type the map holds is accepted.
        Map<String, Object> dashboardMap = xxlJobService.dashboardInfo();
        GetRunStatisticsRespones respones = new GetRunStatisticsRespones();
        Integer count = Integer.valueOf(dashboardMap.get("jobInfoCount").toString());
        respones.setScheduleCount(count);
        Integer taskCount = Integer.valueOf(dashboardMap.get("jobLogCount").toString());
        respones.setTaskCount(taskCount);
        // 周期从今天、昨天、本周一、本月一日或上月一日的零点起；昨天与上月在未给 endDate 时止于周期末
        Calendar start = Calendar.getInstance();
        // Formatting today as a date, then parsing it back with " 00:00:00" appended, truncates
        // the current time to midnight in the default time zone.
        start.setTime(DateUtil.parseDateTime(DateUtil.formatDate(new Date()) + " 00:00:00"));
        Date periodEnd = null;
        if ("yesterday".equals(startDate)) {
            // Computed before moving start back a day, this is today's midnight minus 1 ms, i.e.
            // 23:59:59.999 yesterday.
            periodEnd = new Date(start.getTimeInMillis() - 1);
            start.add(Calendar.DAY_OF_MONTH, -1);
        } else if ("week".equals(startDate)) {
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 is the number of days since
            // Monday: Monday 2 gives 0, Wednesday 4 gives 2, Sunday 1 gives 6.
            start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        } else if ("month".equals(startDate)) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        } else if ("lastMonth".equals(startDate)) {
            // Moving start to the 1st of the current month first gives the instant whose previous
            // millisecond ends last month.
            start.set(Calendar.DAY_OF_MONTH, 1);
            periodEnd = new Date(start.getTimeInMillis() - 1);
            // Done after periodEnd is taken, so for example on 15 March start becomes 1 February
            // 00:00 and periodEnd 28 or 29 February 23:59:59.999.
            start.add(Calendar.MONTH, -1);
        } else if (StringUtils.hasLength(startDate) && !"today".equals(startDate)) {
            try {
                // Any other non-empty text is parsed with the deprecated Date(String) constructor,
                // which throws IllegalArgumentException when it cannot parse the text; periodEnd
                // stays null in that case and for "today".
                start.setTime(new Date(startDate));
            } catch (IllegalArgumentException e) {
                throw new JsonException("startDate 须为 today、yesterday、week、month、lastMonth 或日期");
            }
        }
        // A null or empty startDate sends a null start to chartInfo; an explicit endDate always
        // takes precedence over the derived periodEnd.
        ReturnT<Map<String, Object>> mapReturnT = xxlJobService.chartInfo(StringUtils.hasLength(startDate) ? start.getTime() : null, endDate != null ? endDate : periodEnd);
        Map<String, Object> content = mapReturnT.getContent();

        DateStatisData dateStatisData = new DateStatisData();
        // The per-day count lists are converted element by element to strings, keeping chartInfo's
        // order; triggerDayList is passed on as it is.
        List<Integer> triggerDayCountSucList = (List<Integer>) content.get("triggerDayCountSucList");
        dateStatisData.setSuccess(triggerDayCountSucList.stream().map(p -> p.toString()).collect(Collectors.toList()));
        List<Integer> triggerDayCountFailList = (List<Integer>) content.get("triggerDayCountFailList");
        dateStatisData.setFailed(triggerDayCountFailList.stream().map(p -> p.toString()).collect(Collectors.toList()));
        List<Integer> triggerDayCountRunningList = (List<Integer>) content.get("triggerDayCountRunningList");
        dateStatisData.setProgress(triggerDayCountRunningList.stream().map(p -> p.toString()).collect(Collectors.toList()));
        List<String> triggerDayList = (List<String>) content.get("triggerDayList");
        dateStatisData.setDates(triggerDayList);
        respones.setDateStatis(dateStatisData);

        SucceedStatisData succeedStatisData = new SucceedStatisData();
        // The fields named as ratios receive the raw total counts from chartInfo, not fractions.
        Integer triggerCountSucTotal = Integer.valueOf(content.get("triggerCountSucTotal").toString());
        succeedStatisData.setSuccessRatio(triggerCountSucTotal);
        Integer triggerCountFailTotal = Integer.valueOf(content.get("triggerCountFailTotal").toString());
        succeedStatisData.setFailRatio(triggerCountFailTotal);
        Integer triggerCountRunningTotal = Integer.valueOf(content.get("triggerCountRunningTotal").toString());
        succeedStatisData.setProgressRatio(triggerCountRunningTotal);
        respones.setSucceedStatis(succeedStatisData);
        return respones;
    }

    @Override
    public List<GetTaskManageListRespones> getTaskManageList(String jobCode, String jobName, String glueType, Integer jobType, Integer triggerStatus, String jobCron, String executorBlockStrategy, Page page) throws JsonException {
        // Every filter key is put even when its value is null, so listJobInfo gets the full set of
        // keys every time.
        Map<String, Object> params = new HashMap<>();
        params.put("jobCode", jobCode);
        params.put("jobName", jobName);
        params.put("glueType", glueType);
        params.put("jobType", jobType);
        params.put("triggerStatus", triggerStatus);
        params.put("jobCron", jobCron);
        params.put("executorBlockStrategy", executorBlockStrategy);

        List<JobInfo> jobInfos = jobInfoService.listJobInfo(params, page);

        // The listing carries only these eight fields of each JobInfo, in the order the response
        // constructor expects.
        return jobInfos.stream().map(p -> new GetTaskManageListRespones(p.getJobCode(), p.getJobName(), p.getGlueType(),
                p.getJobCron(), p.getExecutorBlockStrategy(), p.getJobType(), p.getTriggerStatus(), p.getId()))
                .collect(Collectors.toList());
    }

    @Override
    public List<NextExecutionTimeRespones> nextExecutionTime(String jobId) throws JsonException {
        List<String> result = new ArrayList<>();
        try {
            JobInfo jobInfo = jobInfoService.getJobInfo(jobId);
            // Jobs of the tmp type have no cron; their schedule is stored as JSON and is read with
            // the shared mapper.
            if (jobInfo.getJobType() == JobType.tmp.getValue()) {
                try {
                    TmpJobConfig tmpJobConfig = objectMapper.readValue(jobInfo.getTmpJobConfig(), TmpJobConfig.class);
                    Date nextTime = new Date();
                    // Each step feeds the previous result back in, producing up to ten consecutive
                    // times from now; a null result ends the series early, so fewer than ten may
                    // be returned.
                    for (int i = 0; i < 10; i++) {
                        nextTime = TmpExpression.getNextTime(tmpJobConfig, nextTime);
                        if(nextTime == null){
                            break;
                        }
                        result.add(DateUtil.formatDateTime(nextTime));
                    }
                } catch (Exception e) {
                    throw new JsonException(e.getMessage());
                }
            } else {
                // The CronExpression constructor throws ParseException on an invalid expression,
                // which the outer catch turns into a JsonException.
                CronExpression cronExpression = new CronExpression(jobInfo.getJobCron());
                Date nextTime = new Date();
                for (int i = 0; i < 10; i++) {
                    // getNextValidTimeAfter returns null when the expression has no later match,
                    // which ends the loop.
                    nextTime = cronExpression.getNextValidTimeAfter(nextTime);
                    if (nextTime == null) {
                        break;
                    }
                    result.add(DateUtil.formatDateTime(nextTime));
                }
            }

        } catch (ParseException e) {
            throw new JsonException(e.getMessage());
        }
        // Each formatted time string becomes one response entry, in ascending order.
        return result.stream().map(p -> new NextExecutionTimeRespones(p)).collect(Collectors.toList());
    }

    @Override
    public DeleteTaskManageRespones deleteTaskManage(String jobId) throws JsonException {
        // The service deletes by a batch of ids, so the single id is wrapped in a one-element
        // array.
        jobInfoService.deleteJobInfo(new String[]{jobId});
        return new DeleteTaskManageRespones();
    }

    @Override
    public UpdateTaskStatusRespones updateTaskStatus(UpdateTaskStatusModel updateTaskStatusModel) throws JsonException {
        // Only id and triggerStatus are set; every other JobInfo field keeps its default when
        // handed to updateJobInfo.
        JobInfo jobInfo = new JobInfo();
        jobInfo.setId(updateTaskStatusModel.getJobId());
        jobInfo.setTriggerStatus(updateTaskStatusModel.getTriggerStatus());
        jobInfoService.updateJobInfo(jobInfo);
        return new UpdateTaskStatusRespones();
    }

    @Override
    public ExecuteTaskRespones executeTask(String jobId) throws JsonException {
        // Fires a manual trigger for the job; the response carries no data, so the outcome of the
        // run is not reported here.
        JobTriggerPoolHelper.trigger(jobId, TriggerTypeEnum.MANUAL, -1, null, null, null);
        return new ExecuteTaskRespones();
    }

    @Override
    public AddTaskRespones addTask(AddTaskModel addTaskModel) throws JsonException {
        // Stays null when the request has no child ids, and PlanJobInfo then receives null; an
        // empty list instead gives an empty array.
        Integer[] subJobIds = null;
        List<Integer> childJobIds = addTaskModel.getChildJobIds();
        if (childJobIds != null) {
            subJobIds = childJobIds.toArray(new Integer[]{});
        }
        // Arguments are positional, thirteen in all, and must follow the PlanJobInfo constructor
        // order.
        PlanJobInfo jobInfo = new PlanJobInfo(addTaskModel.getJobName(), addTaskModel.getJobCode(), addTaskModel.getJobDesc(),
                addTaskModel.getGlueType(), addTaskModel.getExecutorHandler(), addTaskModel.getExecutorParam(),
                addTaskModel.getJobCron(), addTaskModel.getExecutorBlockStrategy(), addTaskModel.getExecutorTimeout(),
                addTaskModel.getExecutorFailRetryCount(), addTaskModel.getFailAlarm(), addTaskModel.getAlarmEmail(), subJobIds);
        jobInfoService.addPlanJob(jobInfo);
        return new AddTaskRespones();
    }

    @Override
    public List<ScheduleListRespones> scheduleList(String jobCode, String jobName, Integer jobType, String handleTimeStart, String handleTimeEnd, Integer logStatus, Integer alarmStatus, Page page) throws JsonException {
        // Like the job listing, every filter key is always present; the time bounds are passed on
        // as the strings received.
        Map<String, Object> params = new HashMap<>();
        params.put("jobCode", jobCode);
        params.put("jobName", jobName);
        params.put("jobType", jobType);
        params.put("handleTimeStart", handleTimeStart);
        params.put("handleTimeEnd", handleTimeEnd);
        params.put("logStatus", logStatus);
        params.put("alarmStatus", alarmStatus);
        List<JobLog> jobLogs = jobLogService.listJobLog(params, page);
        // Job code, name and type are read through the generic value accessors, not typed getters
        // like the remaining fields.
        return jobLogs.stream().map(p -> new ScheduleListRespones(p.getValueAsString("jobCode"), p.getValueAsString("jobName"),
                p.getValueAsInteger("jobType"), p.getHandleTime(), p.getHandleCode(), p.getAlarmStatus(), p.getId())).collect(Collectors.toList());
    }

    @Override
    public ScheduleExecuteRespones scheduleExecute(String logId) throws JsonException {
        JobLog jobLog = jobLogService.getJobLog(logId);
        // Only trigger code, handle time, trigger message and handle message are exposed from the
        // log entry.
        return new ScheduleExecuteRespones(jobLog.getTriggerCode(), jobLog.getHandleTime(), jobLog.getTriggerMsg(), jobLog.getHandleMsg());
    }

    @Override
    public ScheduleArchiveRespones scheduleArchive(ScheduleArchiveModel scheduleArchiveModel) throws JsonException {
        // The start and end dates from the request are passed on unchanged to archiveLog.
        jobLogService.archiveLog(scheduleArchiveModel.getStartDate(), scheduleArchiveModel.getEndDate());
        return new ScheduleArchiveRespones();
    }

    @Override
    public GetScheduleDetailRespones getScheduleDetail(String jobId) throws JsonException {
        JobInfo jobInfo = jobInfoService.getJobInfo(jobId);
        GetScheduleDetailRespones scheduleDetailRespones = new GetScheduleDetailRespones();
        // copyProperties copies only properties whose names and types match; the id then has to be
        // copied by hand because the response names it jobId.
        BeanUtils.copyProperties(jobInfo, scheduleDetailRespones);
        scheduleDetailRespones.setJobId(jobInfo.getId());
        return scheduleDetailRespones;
    }

    @Override
    public List<GetChildScheduleRespones> getChildSchedule(String jobId) throws JsonException {
        List<JobInfo> jobInfos = jobInfoService.listChildJobInfo(jobId);
        // A null result from the service becomes an empty list, so callers never see null.
        if (jobInfos != null) {
            return jobInfos.stream().map(p -> new GetChildScheduleRespones(p.getJobCode(), p.getJobName(), p.getGlueType(),
                    p.getJobCron(), p.getExecutorBlockStrategy(), p.getTriggerStatus(), p.getId())).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public UpdateTaskRespones updateTask(UpdateTaskModel updateTaskModel) throws JsonException {

        JobInfo jobInfo = new JobInfo();
        // Copies every matching property from the request; id and the child list have different
        // names, so each is set separately afterwards.
        BeanUtils.copyProperties(updateTaskModel, jobInfo);
        jobInfo.setId(updateTaskModel.getJobId());
        List<Integer> childJobIds = updateTaskModel.getChildJobIds();
        if (childJobIds != null) {
            // The child ids are stored as one comma-joined string, e.g. [3, 7] becomes "3,7" and
            // an empty list becomes ""; when the list is null, the field is not set here.
            String childIds = childJobIds.stream().map(p -> p.toString()).collect(Collectors.joining(","));
            jobInfo.setChildJobid(childIds);
        }
        jobInfoService.updateJobInfo(jobInfo);
        return new UpdateTaskRespones();
    }
}
