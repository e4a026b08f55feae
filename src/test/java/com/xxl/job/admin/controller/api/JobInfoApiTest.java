/*
 * Calls the api/jobinfo endpoints over HTTP and checks the JSON they return. The helpers wrap GET
 * and POST and unwrap the data map to create executor groups and jobs with unique appnames. The
 * tests cover group and job create, update, remove and validation; a manual trigger and reading
 * its log through the executor configured at base.xxl-job.executor.port; start and stop of a job
 * that fires every second; and the dashboard and chart counts. Scheduling results are checked by
 * sleeping for fixed times and then counting log rows, so these tests depend on timing.
 */
package com.xxl.job.admin.controller.api;

import com.xxl.job.admin.XxlJobAdminApplication;
import com.xxl.job.admin.core.model.XxlJobLog;
import com.xxl.job.admin.core.schedule.XxlJobDynamicScheduler;
import com.xxl.job.admin.dao.XxlJobInfoDao;
import com.xxl.job.admin.dao.XxlJobLogDao;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The job API (api/jobinfo) against the running back end and MariaDB.
 */
@SpringBootTest(classes = XxlJobAdminApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class JobInfoApiTest {

    @Autowired
    TestRestTemplate rest;
    @Autowired
    XxlJobInfoDao infoDao;
    @Autowired
    XxlJobLogDao logDao;
    @Autowired
    XxlJobDynamicScheduler scheduler;
    /**
     * The tests that trigger a job point its group at this port, so the trigger reaches a live
     * executor.
     */
    @Value("${base.xxl-job.executor.port}")
    int executorPort;

    Map<?, ?> get(String path) {
        return rest.getForObject("/api/jobinfo/" + path, Map.class);
    }

    Map<?, ?> post(String path, Object body) {
        return rest.postForObject("/api/jobinfo/" + path, body, Map.class);
    }

    /**
     * Builds a group request body. A nanoTime appname keeps each group unique, and the address
     * type and list are passed through as given.
     */
    Map<String, Object> group(int addressType, String addressList) {
        Map<String, Object> g = new HashMap<>();
        g.put("appname", "test-" + System.nanoTime());
        g.put("title", "test");
        g.put("addressType", addressType);
        g.put("addressList", addressList);
        return g;
    }

    int addGroup(int addressType, String addressList) {
        // The data of the response is the saved group, including its new id.
        return (Integer) ((Map<?, ?>) post("addGroup", group(addressType, addressList)).get("data")).get("id");
    }

    int addJob(int groupId, String cron) {
        // Map.of rejects null values, so every field here must be given.
        Map<String, Object> job = Map.of("jobGroup", groupId, "jobDesc", "test job", "scheduleConf", cron, "executorHandler", "localTmpHandler");
        return (Integer) ((Map<?, ?>) post("add", job).get("data")).get("id");
    }

    List<?> logs(int jobId) {
        // A page size of 100 returns all of a job's logs in one page. The records list holds the
        // rows.
        return (List<?>) ((Map<?, ?>) get("pageLogList?pageSize=100&jobGroup=0&logStatus=-1&jobId=" + jobId).get("data")).get("records");
    }

    @Test
    void groups() {
        addGroup(1, "http://127.0.0.1:1/"); // so the group below is never the last one
        Map<String, Object> g = group(1, "http://127.0.0.1:1/");
        Map<?, ?> added = (Map<?, ?>) post("addGroup", g).get("data");
        // The update reuses the added group's fields with its id and a new title.
        g.put("id", added.get("id"));
        g.put("title", "test new");
        assertEquals("更新执行器成功！", post("updateGroup", g).get("data"));
        // The data list is turned into a string, where each group map renders as key=value, hence
        // "title=test new".
        assertTrue(get("queryGroupList").get("data").toString().contains("title=test new"));

        // "abc" has 3 characters, below the lower bound of 4.
        g.put("appname", "abc");
        assertEquals("AppName长度限制为4~64", post("addGroup", g).get("msg"));
        g.put("appname", "test-untitled");
        // The appname is now a valid length, so only the missing title can trigger the refusal.
        g.remove("title");
        assertEquals("请输入名称", post("addGroup", g).get("msg"));
        // Address type 1 with a blank address list is refused.
        assertEquals("手动录入注册方式，机器地址不可为空", post("addGroup", group(1, " ")).get("msg"));

        int jobId = addJob((Integer) added.get("id"), "0 0 1 * * ?");
        // A group that still has a job is refused removal. Once the job is removed, the group can
        // be removed.
        assertEquals("拒绝删除，该执行器使用中", get("removeGroup?id=" + added.get("id")).get("msg"));
        get("remove?id=" + jobId);
        assertEquals("删除成功！", get("removeGroup?id=" + added.get("id")).get("data"));
    }

    @Test
    void jobs() {
        int groupId = addGroup(1, "http://127.0.0.1:1/");
        // A mutable copy, because Map.of is immutable and the job fields change below.
        Map<String, Object> job = new HashMap<>(Map.of("jobGroup", groupId, "jobDesc", "test job", "scheduleConf", "0 0 1 * * ?"));
        Map<?, ?> added = (Map<?, ?>) post("add", job).get("data");
        assertEquals("test job", added.get("jobDesc"));
        // No glueType was sent, and the job comes back as BEAN.
        assertEquals("BEAN", added.get("glueType"));

        job.put("id", added.get("id"));
        job.put("jobDesc", "test job 2");
        assertEquals(0, post("update", job).get("code"));
        assertEquals("test job 2", ((Map<?, ?>) get("queryOne?id=" + added.get("id")).get("data")).get("jobDesc"));
        // Hour 25 lies outside 0 to 23, so both add and update reject the cron.
        job.put("scheduleConf", "0 0 25 * * ?");
        assertEquals("Cron格式非法", post("add", job).get("msg"));
        assertEquals("Cron格式非法", post("update", job).get("msg"));
        job.put("jobGroup", 0);
        // No group has id 0, so add is refused at the group check.
        assertEquals("执行器不存在", post("add", job).get("msg"));

        assertEquals(0, get("remove?id=" + added.get("id")).get("code"));
        assertEquals("调度任务不存在", get("queryOne?id=" + added.get("id")).get("msg"));
    }

    @Test
    void triggerAndLogs() throws Exception {
        String address = "http://127.0.0.1:" + executorPort + "/";
        int jobId = addJob(addGroup(1, address), "0 0 1 * * ?");
        get("triggerJob?executorParam=&id=" + jobId);
        Map<?, ?> log = null;
        // The trigger runs asynchronously. This polls up to 50 times at 200 ms, about 10 seconds,
        // until the job's first log shows handleCode 200. If that never happens, the asserts below
        // fail.
        for (int i = 0; i < 50 && (log == null || !log.get("handleCode").equals(200)); i++) {
            Thread.sleep(200);
            log = logs(jobId).isEmpty() ? null : (Map<?, ?>) logs(jobId).get(0);
        }
        assertEquals(200, log.get("triggerCode"));
        assertEquals(200, log.get("handleCode"));
        // logDetailCat needs the trigger time in milliseconds, which is read from the DAO along
        // with the log id.
        long triggerTime = logDao.load(((Number) log.get("id")).longValue()).getTriggerTime().getTime();
        String query = "&triggerTime=" + triggerTime + "&logId=" + log.get("id") + "&fromLineNum=1";
        assertEquals("查询成功！", get("logDetailCat?executorAddress=" + address + query).get("msg"));
        // Nothing at port 2 serves the log, so the lookup answers with an error message.
        assertEquals("执行器地址无效！", get("logDetailCat?executorAddress=http://127.0.0.1:2/" + query).get("msg"));

        // a group without addresses: the log keeps the refusal
        int lonelyJob = addJob(addGroup(0, null), "0 0 1 * * ?");
        get("triggerJob?executorParam=p&id=" + lonelyJob);
        // A fixed one-second wait for the asynchronous trigger to write its log.
        Thread.sleep(1000);
        // With no address, the trigger itself fails and its code is 500.
        assertEquals(500, ((Map<?, ?>) logs(lonelyJob).get(0)).get("triggerCode"));
    }

    @Test
    void startStopAndRestart() throws Exception {
        // "* * * * * ?" fires every second, and each firing writes a log row even though the
        // address is port 1.
        int jobId = addJob(addGroup(1, "http://127.0.0.1:1/"), "* * * * * ?");
        get("start?id=" + jobId);
        // 3.5 seconds of a per-second cron gives about 3 firings. The check asks for only 2, to
        // leave room for timing.
        Thread.sleep(3500);
        get("stop?id=" + jobId);
        Thread.sleep(500);
        int fired = logs(jobId).size();
        assertTrue(fired >= 2, "fired " + fired);
        // The count is unchanged 2 seconds after stop, which shows that stop removed the schedule.
        Thread.sleep(2000);
        assertEquals(fired, logs(jobId).size());

        // at start every started job is scheduled again
        infoDao.updateTriggerStatus(jobId, 1);
        // The status is set to 1 directly in the database, then scheduleStartedJobs picks the job
        // up again as it would at startup.
        scheduler.scheduleStartedJobs();
        Thread.sleep(2500);
        get("stop?id=" + jobId);
        assertTrue(logs(jobId).size() > fired);
    }

    @Test
    void counts() {
        // A fixed two-day range in 1999. Every check compares after with before, so rows already
        // in the range do not matter.
        String range = "pieAndBarInfo?startDateStr=1999-01-01 00:00:00&endDateStr=1999-01-02 23:59:59";
        Map<?, ?> before = (Map<?, ?>) get(range).get("data");
        int logsBefore = (Integer) ((Map<?, ?>) get("dashboardInfo").get("data")).get("jobLogCount");
        // running, success, trigger failure, handle failure
        int[][] codes = {{200, 0}, {200, 200}, {500, 0}, {200, 500}};
        for (int[] code : codes) {
            XxlJobLog log = new XxlJobLog();
            // The deprecated constructor counts years from 1900 and months from 0, giving
            // 1999-01-01 12:00, inside the range's first day.
            log.setTriggerTime(new Date(99, 0, 1, 12, 0));
            // Saved first to get an id, then the trigger and handle codes are written by their own
            // updates.
            logDao.save(log);
            log.setTriggerCode(code[0]);
            logDao.updateTriggerInfo(log);
            log.setHandleCode(code[1]);
            logDao.updateHandleInfo(log);
        }
        Map<?, ?> after = (Map<?, ?>) get(range).get("data");
        // A two-day range lists both days.
        assertEquals(List.of("1999-01-01", "1999-01-02"), after.get("triggerDayList"));
        for (String key : new String[]{"Running", "Suc", "Fail"}) {
            // Both a trigger code of 500 and a handle code of 500 count as failures, hence 2.
            // Running (200, 0) and success (200, 200) add one each.
            int expected = key.equals("Fail") ? 2 : 1;
            assertEquals(expected, (Integer) after.get("triggerCount" + key + "Total") - (Integer) before.get("triggerCount" + key + "Total"));
            // Index 0 is 1999-01-01, the day all four rows fall on.
            assertEquals(expected, (Integer) ((List<?>) after.get("triggerDayCount" + key + "List")).get(0)
                    - (Integer) ((List<?>) before.get("triggerDayCount" + key + "List")).get(0));
        }
        // The count covers every log, so it is checked as at least four more, not exactly four.
        assertTrue((Integer) ((Map<?, ?>) get("dashboardInfo").get("data")).get("jobLogCount") >= logsBefore + 4);
    }
}
