/*
 * Exercises the admin's scheduleJob/timeTask endpoints end to end against a server on its
 * configured port. Answers are checked as JSON maps, and where the API gives no view they are
 * checked against xxl_job_info, xxl_job_log and xxl_job_log_archive directly. Job codes carry a
 * per-instance prefix so they do not collide with rows from other runs, and each test deletes what
 * it creates. Before each test, an executor group for the configured appname is ensured, pointing
 * at the local executor port, so triggered runs have somewhere to go.
 */
package com.belvefen.kduck.module.schedule.web;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.http.HttpMethod.*;

import com.xxl.job.admin.XxlJobAdminApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The task API under scheduleJob/timeTask over HTTP, on the job and log tables.
 */
@SpringBootTest(classes = XxlJobAdminApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@SuppressWarnings({"rawtypes", "unchecked"})
class ScheduleJobControllerTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbc;
    @Value("${base.xxl-job.executor.appname}")
    String appname;
    @Value("${base.xxl-job.executor.port}")
    int executorPort;
    // JUnit makes a new instance for each test method, so each test gets its own prefix.
    final String code = "test-" + System.nanoTime();

    /** The executor group the tasks go to. */
    @BeforeEach
    void group() {
        // The group is inserted only when missing, so repeated runs keep a single group row.
        if (jdbc.queryForObject("SELECT COUNT(1) FROM xxl_job_group WHERE app_name = ?", Integer.class, appname) == 0) {
            jdbc.update("INSERT INTO xxl_job_group (app_name, title, address_type, address_list) VALUES (?, 'test', 1, ?)",
                    appname, "http://127.0.0.1:" + executorPort + "/");
        }
    }

    // The {name} placeholders are filled from vars in order, so values such as the cron with its
    // spaces go through expansion rather than string concatenation.
    Map call(HttpMethod method, String query, Object... vars) {
        return rest.exchange("/scheduleJob/timeTask/" + query, method, null, Map.class, vars).getBody();
    }

    Map data(String query, Object... vars) {
        return (Map) call(GET, query, vars).get("data");
    }

    // Expects a "page" map in the answer; the count comes back as an Integer, which is why callers
    // compare it with 0 and 1.
    Object count(String query, Object... vars) {
        return ((Map) call(GET, query, vars).get("page")).get("count");
    }

    String addTask(String name, String childJobIds) {
        // The cron fires at 01:00 each day, and the job code is the prefix plus the name, so each
        // task is unique within the test.
        Map r = call(POST, "addTask?jobName={n}&jobCode={c}&glueType=BEAN&executorHandler=localTmpHandler&jobCron={cron}"
                + "&executorBlockStrategy=SERIAL_EXECUTION&failAlarm=1" + childJobIds, name, code + name, "0 0 1 * * ?");
        // Code 0 means success here; on failure the server's message becomes the assertion text.
        assertEquals(0, r.get("code"), (String) r.get("message"));
        // The id is read back from the table by job_code.
        return jdbc.queryForObject("SELECT id FROM xxl_job_info WHERE job_code = ?", String.class, code + name);
    }

    @Test
    void addsFindsShowsUpdatesAndDeletesTasks() {
        String c1 = addTask("c1", ""), c2 = addTask("c2", "");
        // The parent lists both children as a comma-separated string.
        String id = addTask("p", "&childJobIds=" + c1 + "," + c2);
        Map list = call(GET, "getTaskList?jobCode={c}&jobName=p&glueType=BEAN&jobType=1&triggerStatus=0", code + "p");
        // Code, name, type and status 0 together match only the parent, which also shows that a
        // new task starts with status 0.
        assertEquals(1, ((Map) list.get("page")).get("count"));
        assertEquals(id, ((Map) ((List) list.get("data")).get(0)).get("jobId"));
        // A missing jobName is rejected with a validation message.
        assertEquals("jobName不能为null", call(POST, "addTask?jobCode=x").get("message"));

        Map d = data("getScheduleDetail?jobId=" + id);
        // childJobid comes back as "c1,c2" ids in the order given, and failAlarm is the 1 that
        // addTask sent.
        assertEquals(List.of(id, "p", 1, c1 + "," + c2), List.of(d.get("jobId"), d.get("jobName"), d.get("failAlarm"), d.get("childJobid")));
        assertEquals(2, ((List) call(GET, "getChildSchedule?jobId=" + id).get("data")).size());
        // A job with no children gives an empty list, not null.
        assertEquals(List.of(), call(GET, "getChildSchedule?jobId=" + c1).get("data"));

        call(PUT, "updateTask?jobId={id}&jobName=p2&jobCode={c}&jobDesc=d&glueType=BEAN&executorHandler=localBeanHandler&jobCron={cron}"
                + "&executorBlockStrategy=COVER_EARLY&failAlarm=0&childJobIds=3,7", id, code + "p", "0 0 2 * * ?");
        d = data("getScheduleDetail?jobId=" + id);
        // The update replaced every field sent; childJobIds comes back exactly as "3,7".
        assertEquals(List.of("p2", "localBeanHandler", "0 0 2 * * ?", 0, "3,7"),
                List.of(d.get("jobName"), d.get("executorHandler"), d.get("jobCron"), d.get("failAlarm"), d.get("childJobid")));

        for (String job : List.of(c1, c2, id)) {
            call(DELETE, "deleteTask?jobId=" + job);
        }
        // After deletion, the detail call answers with a not-found message.
        assertEquals("调度任务不存在", call(GET, "getScheduleDetail?jobId=" + id).get("message"));
    }

    @Test
    void givesNextTimesOfCronAndTmpTasks() {
        String id = addTask("n", "");
        // A cron task lists its next 10 fire times.
        assertEquals(10, ((List) call(GET, "nextExecutionTime?jobId=" + id).get("data")).size());
        // job_type 2 makes it a one-off task whose times come from tmp_job_config: three entries,
        // out of order, one of them in the past.
        jdbc.update("UPDATE xxl_job_info SET job_type = 2, tmp_job_config = ? WHERE id = ?",
                "{\"executeTimes\":[\"2099-01-02 08:00:00\",\"2000-01-01 00:00:00\",\"2099-01-01 08:00:00\"]}", id);
        // Only the two future times remain, in ascending order, each as an executionTime map.
        assertEquals(List.of(Map.of("executionTime", "2099-01-01 08:00:00"), Map.of("executionTime", "2099-01-02 08:00:00")),
                call(GET, "nextExecutionTime?jobId=" + id).get("data"));
        jdbc.update("UPDATE xxl_job_info SET job_type = 1, schedule_conf = 'bad' WHERE id = ?", id);
        // A broken cron is reported with the parser's message, which shows the text upper-cased.
        assertEquals("Illegal characters for this position: 'BAD'", call(GET, "nextExecutionTime?jobId=" + id).get("message"));
        call(DELETE, "deleteTask?jobId=" + id);
    }

    @Test
    void startsStopsRunsLogsArchivesAndCountsTasks() throws Exception {
        String id = addTask("r", "");
        String status = "SELECT trigger_status FROM xxl_job_info WHERE id = ?";
        // triggerStatus 1 stores 1 and triggerStatus 2 stores 0, so 2 is the stop request rather
        // than a stored value.
        call(PUT, "updateTaskStatus?jobId={id}&triggerStatus=1", id);
        assertEquals(1, jdbc.queryForObject(status, Integer.class, id));
        call(PUT, "updateTaskStatus?jobId={id}&triggerStatus=2", id);
        assertEquals(0, jdbc.queryForObject(status, Integer.class, id));

        call(GET, "executeTask?jobId=" + id);
        // Polls up to 50 × 200 ms, about 10 seconds, until a successful log row (logStatus=1)
        // appears.
        for (int i = 0; i < 50 && count("scheduleList?jobCode={c}&logStatus=1", code + "r").equals(0); i++) {
            Thread.sleep(200);
        }
        Map log = (Map) ((List) call(GET, "scheduleList?jobCode={c}&logStatus=1", code + "r").get("data")).get(0);
        assertEquals(List.of(code + "r", "r", 1), List.of(log.get("jobCode"), log.get("jobName"), log.get("jobType")));
        // The run's log detail reports triggerCode 200.
        assertEquals(200, data("executeLog?logId=" + log.get("logId")).get("triggerCode"));

        // Adds two old rows: one handled with code 500, and one with a null handle_time and code
        // 0.
        jdbc.update("INSERT INTO xxl_job_log (job_group, job_id, trigger_time, trigger_code, handle_time, handle_code)"
                + " VALUES (0, ?, '1991-01-01', 200, '1991-01-01', 500), (0, ?, '1991-01-01', 200, NULL, 0)", id, id);
        // Each filter counts exactly one row: status 3 within the handle-time window matches the
        // 500 row, and status 2 matches one row.
        assertEquals(1, count("scheduleList?jobCode={c}&logStatus=3&handleTimeStart=1990-12-31&handleTimeEnd=1991-01-02", code + "r"));
        assertEquals(1, count("scheduleList?jobCode={c}&logStatus=2", code + "r"));
        // "week" is rejected; the message lists the accepted range words.
        assertEquals("归档范围须为 all、month、threeMonth、sixMonth 或 year", call(POST, "scheduleArchive?startDate=week").get("message"));
        call(POST, "scheduleArchive?startDate=year&endDate=1991-01-02");
        assertEquals(1, count("scheduleList?jobCode={c}", code + "r"));
        // Archiving up to the end date moves both inserted rows into xxl_job_log_archive, leaving
        // only the real run in xxl_job_log.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(1) FROM xxl_job_log_archive WHERE job_id = ?", Integer.class, id));

        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // The statistics take dates with slashes and the end at 23:59:59 to cover all of today,
        // but return the days formatted with dashes.
        Map stats = data("getRunStatistics?startDate={d}&endDate={d} 23:59:59", today, today);
        Map days = (Map) stats.get("dateStatis");
        assertTrue((Integer) stats.get("scheduleCount") > 0 && (Integer) stats.get("taskCount") > 0);
        assertEquals(List.of(today.replace('/', '-')), days.get("dates"));
        // Daily success counts come back as strings, hence the parse.
        assertTrue(Integer.parseInt((String) ((List) days.get("success")).get(0)) > 0);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // startDate=yesterday is a keyword that yields a single day, 86,400,000 ms (24 h) before
        // now.
        assertEquals(List.of(yesterday), ((Map) data("getRunStatistics?startDate=yesterday").get("dateStatis")).get("dates"));

        // Archive and log rows are removed before the task itself.
        jdbc.update("DELETE FROM xxl_job_log_archive WHERE job_id = ?", id);
        jdbc.update("DELETE FROM xxl_job_log WHERE job_id = ?", id);
        call(DELETE, "deleteTask?jobId=" + id);
    }
}
