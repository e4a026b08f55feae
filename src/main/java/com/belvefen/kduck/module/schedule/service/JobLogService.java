/*
 * Pages and fetches execution logs joined to their jobs, and archives old logs. listJobLog builds
 * one WHERE clause from the filter map and uses it for both the count and the page query.
 * archiveLog copies and then deletes the same range within one transaction and returns the number
 * of rows deleted.
 */
package com.belvefen.kduck.module.schedule.service;

import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.web.exception.JsonException;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 调度日志：xxl_job_log 上的另一种视图，带其任务的编码、名称和类型；归档把日志移入 xxl_job_log_archive。
 */
@Service
public class JobLogService {

    /**
     * IFNULL applies after the LEFT JOIN, so a log whose job row is gone shows type 1 with a null
     * code and name.
     */
    private static final String COLUMNS = "SELECT l.id, l.trigger_code, l.trigger_msg, l.handle_time, l.handle_code, l.handle_msg,"
            + " l.alarm_status, i.job_code, i.job_name, IFNULL(i.job_type, 1) AS job_type";
    private static final String FROM = " FROM xxl_job_log AS l LEFT JOIN xxl_job_info AS i ON i.id = l.job_id";

    /**
     * rs.getInt gives 0 for SQL NULL, so null codes reach JobLog as 0, while a null handle_time
     * stays null.
     */
    private static final RowMapper<JobLog> ROW_MAPPER = (rs, rowNum) -> {
        JobLog jobLog = new JobLog();
        jobLog.setId(rs.getLong("id"));
        jobLog.setTriggerCode(rs.getInt("trigger_code"));
        jobLog.setTriggerMsg(rs.getString("trigger_msg"));
        jobLog.setHandleTime(rs.getTimestamp("handle_time"));
        jobLog.setHandleCode(rs.getInt("handle_code"));
        jobLog.setHandleMsg(rs.getString("handle_msg"));
        jobLog.setAlarmStatus(rs.getInt("alarm_status"));
        jobLog.setValue("jobCode", rs.getString("job_code"));
        jobLog.setValue("jobName", rs.getString("job_name"));
        jobLog.setValue("jobType", rs.getInt("job_type"));
        return jobLog;
    };

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * 按条件查一页日志，并把总数填入 page。执行时间按 handle_time 限定；
     * 执行状态 1 成功（handle_code 200），2 进行中（已调度、未回调），3 失败（其余）。
     */
    public List<JobLog> listJobLog(Map<String, Object> params, Page page) {
        MapSqlParameterSource args = new MapSqlParameterSource(params);
        StringBuilder where = new StringBuilder(" WHERE 1 = 1");
        if (StringUtils.hasLength((String) params.get("jobCode"))) {
            where.append(" AND i.job_code LIKE CONCAT('%', :jobCode, '%')");
        }
        if (StringUtils.hasLength((String) params.get("jobName"))) {
            where.append(" AND i.job_name LIKE CONCAT('%', :jobName, '%')");
        }
        if (params.get("jobType") != null) {
            where.append(" AND IFNULL(i.job_type, 1) = :jobType");
        }
        // Both time bounds are inclusive, and either can be left out.
        if (StringUtils.hasLength((String) params.get("handleTimeStart"))) {
            where.append(" AND l.handle_time >= :handleTimeStart");
        }
        if (StringUtils.hasLength((String) params.get("handleTimeEnd"))) {
            where.append(" AND l.handle_time <= :handleTimeEnd");
        }
        // logStatus must be an Integer in the map; values other than 1, 2 and 3 add no condition.
        Integer logStatus = (Integer) params.get("logStatus");
        String running = "(l.trigger_code = 200 AND l.handle_code = 0)";
        // Failed excludes both success and running. Trigger 500 with handle 0 is failed, trigger
        // 200 with handle 0 is running, and handle 200 is success.
        if (logStatus != null && logStatus == 1) {
            where.append(" AND l.handle_code = 200");
        } else if (logStatus != null && logStatus == 2) {
            where.append(" AND ").append(running);
        } else if (logStatus != null && logStatus == 3) {
            where.append(" AND l.handle_code <> 200 AND NOT ").append(running);
        }
        if (params.get("alarmStatus") != null) {
            where.append(" AND l.alarm_status = :alarmStatus");
        }
        // The count shares FROM and WHERE with the page query, because the job filters refer to
        // the joined i.
        Long count = jdbcTemplate.queryForObject("SELECT COUNT(1)" + FROM + where, args, Long.class);
        page.setCount(count);
        // Offset from a 1-based page: page 2 with size 20 gives 20.
        args.addValue("offset", (page.getCurrentPage() - 1) * page.getPageSize());
        args.addValue("pageSize", page.getPageSize());
        return jdbcTemplate.query(COLUMNS + FROM + where + " ORDER BY l.id DESC LIMIT :offset, :pageSize", args, ROW_MAPPER);
    }

    public JobLog getJobLog(String logId) {
        List<JobLog> list = jdbcTemplate.query(COLUMNS + FROM + " WHERE l.id = :id", new MapSqlParameterSource("id", logId), ROW_MAPPER);
        // Returns null for an unknown id rather than throwing as getJobInfo does.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 把范围内的日志移入归档表：startDate 为 all（全部）、month、threeMonth、sixMonth、year（触发于该时长之前），
     * endDate（可不填）再限定触发时间不晚于它；答移走的条数。
     */
    @Transactional
    public int archiveLog(String startDate, String endDate) {
        // Now minus the chosen span. Calendar clamps the day, so month taken on 31 March gives the
        // end of February. With all, no cutoff is added below.
        Calendar before = Calendar.getInstance();
        if ("month".equals(startDate)) {
            before.add(Calendar.MONTH, -1);
        } else if ("threeMonth".equals(startDate)) {
            before.add(Calendar.MONTH, -3);
        } else if ("sixMonth".equals(startDate)) {
            before.add(Calendar.MONTH, -6);
        } else if ("year".equals(startDate)) {
            before.add(Calendar.YEAR, -1);
        } else if (!"all".equals(startDate)) {
            // Any other value, null included, throws before a table is touched.
            throw new JsonException("归档范围须为 all、month、threeMonth、sixMonth 或 year");
        }
        // 只移此刻已有的日志：移动之间新写入的日志留在日志表
        Long maxId = jdbcTemplate.queryForObject("SELECT IFNULL(MAX(id), 0) FROM xxl_job_log", new MapSqlParameterSource(), Long.class);
        MapSqlParameterSource args = new MapSqlParameterSource("maxId", maxId).addValue("endDate", endDate);
        String where = " WHERE id <= :maxId";
        // Strictly older than the cutoff; when endDate is also given, both conditions must hold.
        if (!"all".equals(startDate)) {
            where += " AND trigger_time < :before";
            args.addValue("before", before.getTime());
        }
        if (StringUtils.hasLength(endDate)) {
            where += " AND trigger_time <= :endDate";
        }
        // SELECT * copies whole rows by position, so the archive table's columns must line up with
        // those of xxl_job_log.
        jdbcTemplate.update("INSERT INTO xxl_job_log_archive SELECT * FROM xxl_job_log" + where, args);
        // Same WHERE and arguments as the copy, so the delete removes the rows just copied.
        return jdbcTemplate.update("DELETE FROM xxl_job_log" + where, args);
    }
}
