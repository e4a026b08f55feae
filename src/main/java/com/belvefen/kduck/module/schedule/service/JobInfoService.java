/*
 * Manages jobs in xxl_job_info for the task pages. Reads query the table directly through
 * NamedParameterJdbcTemplate with one shared column list, while adds, updates, starts, stops and
 * removes go through XxlJobService. After an add or update, a second UPDATE keyed by the job id
 * writes the columns that are not set on XxlJobInfo here. It must run after the XxlJobService call
 * that produces or confirms that id. Each XxlJobService result goes through check, which throws
 * JsonException on failure so no later step runs.
 */
package com.belvefen.kduck.module.schedule.service;

import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.web.exception.JsonException;
import com.xxl.job.admin.core.model.XxlJobInfo;
import com.xxl.job.admin.core.model.valueobject.JobType;
import com.xxl.job.admin.core.util.I18nUtil;
import com.xxl.job.admin.dao.XxlJobInfoDao;
import com.xxl.job.admin.service.XxlJobService;
import com.xxl.job.core.biz.model.ReturnT;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 任务管理的任务：xxl_job_info 上的另一种视图。存取经 XxlJobService（执行器、cron 的检查与调度由它做），
 * 任务管理自有的列（job_code、job_name、job_type、fail_alarm）由这里写。没有 job_type 的任务（如经任务接口新增的）算计划任务。
 */
@Service
public class JobInfoService {

    /**
     * The CASE leaves job_cron null for non-CRON schedule types, and IFNULL reports untyped jobs
     * as 1. Each alias must match a JobInfo property for ROW_MAPPER to fill it.
     */
    private static final String COLUMNS = "SELECT id, job_code, job_name, job_desc, glue_type, executor_handler, executor_param,"
            + " CASE WHEN schedule_type = 'CRON' THEN schedule_conf END AS job_cron, executor_block_strategy, executor_timeout,"
            + " executor_fail_retry_count, fail_alarm, alarm_email, child_jobid, IFNULL(job_type, 1) AS job_type, trigger_status,"
            + " tmp_job_config FROM xxl_job_info";

    private static final BeanPropertyRowMapper<JobInfo> ROW_MAPPER = new BeanPropertyRowMapper<>(JobInfo.class);

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;
    @Resource
    private XxlJobService xxlJobService;
    @Resource
    private XxlJobInfoDao xxlJobInfoDao;

    /**
     * Empty when the property is missing; addPlanJob then matches only a group whose app_name is
     * empty, or else takes the lowest group id.
     */
    @Value("${base.xxl-job.executor.appname:}")
    private String appname;

    /**
     * 按条件（编码、名称模糊；其余相等；空值不限）查一页任务，并把总数填入 page。
     */
    public List<JobInfo> listJobInfo(Map<String, Object> params, Page page) {
        // The caller's map is the bind source, so its keys must be the parameter names used below,
        // e.g. jobCode for :jobCode.
        MapSqlParameterSource args = new MapSqlParameterSource(params);
        StringBuilder where = new StringBuilder(" WHERE 1 = 1");
        // String filters are cast from the map, so they must be String values; null or "" adds no
        // condition.
        if (StringUtils.hasLength((String) params.get("jobCode"))) {
            where.append(" AND job_code LIKE CONCAT('%', :jobCode, '%')");
        }
        if (StringUtils.hasLength((String) params.get("jobName"))) {
            where.append(" AND job_name LIKE CONCAT('%', :jobName, '%')");
        }
        if (StringUtils.hasLength((String) params.get("glueType"))) {
            where.append(" AND glue_type = :glueType");
        }
        // Compared through IFNULL, so a jobType of 1 also finds rows with no job_type.
        if (params.get("jobType") != null) {
            where.append(" AND IFNULL(job_type, 1) = :jobType");
        }
        if (params.get("triggerStatus") != null) {
            where.append(" AND trigger_status = :triggerStatus");
        }
        // Adds schedule_type = 'CRON' so the filter matches the same rows whose job_cron would
        // show this value.
        if (StringUtils.hasLength((String) params.get("jobCron"))) {
            where.append(" AND schedule_type = 'CRON' AND schedule_conf = :jobCron");
        }
        if (StringUtils.hasLength((String) params.get("executorBlockStrategy"))) {
            where.append(" AND executor_block_strategy = :executorBlockStrategy");
        }
        // The count uses the same WHERE and runs before offset and pageSize are bound, so it is
        // the total over all pages.
        Long count = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM xxl_job_info" + where, args, Long.class);
        page.setCount(count);
        // currentPage counts from 1: page 3 with size 10 gives offset 20, i.e. rows 21 to 30 in
        // id-descending order.
        args.addValue("offset", (page.getCurrentPage() - 1) * page.getPageSize());
        args.addValue("pageSize", page.getPageSize());
        return jdbcTemplate.query(COLUMNS + where + " ORDER BY id DESC LIMIT :offset, :pageSize", args, ROW_MAPPER);
    }

    public JobInfo getJobInfo(String jobId) {
        // An id that matches no row raises JsonException with the localized not-exist message
        // instead of returning null.
        List<JobInfo> list = jdbcTemplate.query(COLUMNS + " WHERE id = :id", new MapSqlParameterSource("id", jobId), ROW_MAPPER);
        if (list.isEmpty()) {
            throw new JsonException(I18nUtil.getString("jobinfo_job_not_exist"));
        }
        return list.get(0);
    }

    /**
     * 任务的子任务（child_jobid 中的任务），没有时为空列表。
     */
    public List<JobInfo> listChildJobInfo(String jobId) {
        // Going through getJobInfo makes an unknown parent id throw rather than give an empty
        // list.
        String childJobid = getJobInfo(jobId).getChildJobid();
        if (!StringUtils.hasText(childJobid)) {
            return Collections.emptyList();
        }
        // " 3, 7,," becomes [3, 7]; a non-numeric part throws NumberFormatException.
        List<Integer> ids = Arrays.stream(childJobid.split(",")).map(String::trim).filter(StringUtils::hasLength)
                .map(Integer::valueOf).collect(Collectors.toList());
        // The list is expanded into one placeholder per id. Ids with no row are simply absent, and
        // results come back by ascending id.
        return jdbcTemplate.query(COLUMNS + " WHERE id IN (:ids) ORDER BY id", new MapSqlParameterSource("ids", ids), ROW_MAPPER);
    }

    /**
     * 新增计划任务（停止状态），放在 base.xxl-job.executor.appname 的执行器下，没有时放在第一个执行器下；答新任务的id。
     */
    @Transactional
    public String addPlanJob(PlanJobInfo planJobInfo) {
        // app_name = :appname is 1 for the configured group, so DESC puts it first and id breaks
        // ties. Groups 1 "a" and 2 "b" with appname "b" give 2; with no match they give 1.
        List<Integer> groups = jdbcTemplate.queryForList("SELECT id FROM xxl_job_group ORDER BY app_name = :appname DESC, id LIMIT 1",
                new MapSqlParameterSource("appname", appname), Integer.class);
        XxlJobInfo info = new XxlJobInfo();
        // With no group rows at all, group 0 is passed on to add.
        info.setJobGroup(groups.isEmpty() ? 0 : groups.get(0));
        // 任务描述不填时用任务名称
        info.setJobDesc(planJobInfo.getJobDesc() != null ? planJobInfo.getJobDesc() : planJobInfo.getJobName());
        info.setAlarmEmail(planJobInfo.getAlarmEmail());
        // Plan jobs are always CRON jobs, and the route strategy below is fixed to FIRST.
        info.setScheduleType("CRON");
        info.setScheduleConf(planJobInfo.getJobCron());
        info.setExecutorRouteStrategy("FIRST");
        info.setExecutorHandler(planJobInfo.getExecutorHandler());
        info.setExecutorParam(planJobInfo.getExecutorParam());
        info.setExecutorBlockStrategy(planJobInfo.getExecutorBlockStrategy());
        info.setExecutorTimeout(planJobInfo.getExecutorTimeout() == null ? 0 : planJobInfo.getExecutorTimeout());
        info.setExecutorFailRetryCount(planJobInfo.getExecutorFailRetryCount() == null ? 0 : planJobInfo.getExecutorFailRetryCount());
        info.setGlueType(planJobInfo.getGlueType());
        // [3, 7] is joined to "3,7"; a null array leaves the child id unset, and an empty one
        // gives "".
        if (planJobInfo.getChildJobIds() != null) {
            info.setChildJobId(Arrays.stream(planJobInfo.getChildJobIds()).map(String::valueOf).collect(Collectors.joining(",")));
        }
        // The content of add's result is the new id as a String. check throws first if add failed,
        // so the UPDATE below never runs for a failed add.
        String jobId = check(xxlJobService.add(info)).getContent();
        // job_type is always the plan value here, and failAlarm is stored as given, null included.
        jdbcTemplate.update("UPDATE xxl_job_info SET job_code = :jobCode, job_name = :jobName, job_type = :jobType, fail_alarm = :failAlarm WHERE id = :id",
                new MapSqlParameterSource("id", jobId).addValue("jobCode", planJobInfo.getJobCode()).addValue("jobName", planJobInfo.getJobName())
                        .addValue("jobType", JobType.plan.getValue()).addValue("failAlarm", planJobInfo.getFailAlarm()));
        return jobId;
    }

    /**
     * 修改任务中不为 null 的项；给了 triggerStatus 时，1 启动任务，其他停止。
     */
    public void updateJobInfo(JobInfo jobInfo) {
        // Starting from the stored row means every field the caller left null keeps its current
        // value when the whole object is passed to update.
        XxlJobInfo info = xxlJobInfoDao.loadById(Integer.parseInt(jobInfo.getId()));
        if (info == null) {
            throw new JsonException(I18nUtil.getString("jobinfo_job_not_exist"));
        }
        if (jobInfo.getJobDesc() != null) {
            info.setJobDesc(jobInfo.getJobDesc());
        }
        if (jobInfo.getGlueType() != null) {
            info.setGlueType(jobInfo.getGlueType());
        }
        if (jobInfo.getExecutorHandler() != null) {
            info.setExecutorHandler(jobInfo.getExecutorHandler());
        }
        if (jobInfo.getExecutorParam() != null) {
            info.setExecutorParam(jobInfo.getExecutorParam());
        }
        // A new cron also sets the schedule type to CRON, whatever it was before.
        if (jobInfo.getJobCron() != null) {
            info.setScheduleType("CRON");
            info.setScheduleConf(jobInfo.getJobCron());
        }
        if (jobInfo.getExecutorBlockStrategy() != null) {
            info.setExecutorBlockStrategy(jobInfo.getExecutorBlockStrategy());
        }
        if (jobInfo.getExecutorTimeout() != null) {
            info.setExecutorTimeout(jobInfo.getExecutorTimeout());
        }
        if (jobInfo.getExecutorFailRetryCount() != null) {
            info.setExecutorFailRetryCount(jobInfo.getExecutorFailRetryCount());
        }
        if (jobInfo.getAlarmEmail() != null) {
            info.setAlarmEmail(jobInfo.getAlarmEmail());
        }
        if (jobInfo.getChildJobid() != null) {
            info.setChildJobId(jobInfo.getChildJobid());
        }
        // A failed update throws here, so the extra columns and the trigger status are left
        // untouched.
        check(xxlJobService.update(info));
        // IFNULL keeps the stored value for each null parameter, so these columns can be changed
        // but never set back to null.
        jdbcTemplate.update("UPDATE xxl_job_info SET job_code = IFNULL(:jobCode, job_code), job_name = IFNULL(:jobName, job_name),"
                + " fail_alarm = IFNULL(:failAlarm, fail_alarm) WHERE id = :id", new MapSqlParameterSource("id", info.getId())
                .addValue("jobCode", jobInfo.getJobCode()).addValue("jobName", jobInfo.getJobName()).addValue("failAlarm", jobInfo.getFailAlarm()));
        if (jobInfo.getTriggerStatus() != null) {
            check(jobInfo.getTriggerStatus() == 1 ? xxlJobService.start(info.getId()) : xxlJobService.stop(info.getId()));
        }
    }

    public void deleteJobInfo(String[] jobIds) {
        // Ids are removed one at a time; the first failure throws and the remaining ids are not
        // attempted.
        for (String jobId : jobIds) {
            check(xxlJobService.remove(Integer.parseInt(jobId)));
        }
    }

    /**
     * 失败的答案变为 JsonException。
     */
    private static <T> ReturnT<T> check(ReturnT<T> result) {
        // Only SUCCESS_CODE passes. The result is returned as it is, so callers can read
        // getContent.
        if (result.getCode() != ReturnT.SUCCESS_CODE) {
            throw new JsonException(result.getMsg());
        }
        return result;
    }
}
