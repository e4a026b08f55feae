/*
 * Starts the back end on its fixed port and drives its embedded executor over HTTP with
 * ExecutorBizClient, as the admin would. run posts a TriggerParam under a new log id, and waitLog
 * polls the executor's log endpoint for that id until the run has ended. logId is state shared by
 * every call: run increments it, so waitLog(logId, ...) called straight after a run reads that
 * run's log. The first test covers a plain handler, a bean handler whose result is also written
 * back to xxl_job_log, and an unknown handler. The second registers an IJobHandlerBase at runtime
 * and checks its log for success, a returned failure and a thrown exception.
 */
package com.xxl.job.core.executor.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.xxl.job.admin.XxlJobAdminApplication;
import com.xxl.job.boot.IJobHandlerBase;
import com.xxl.job.core.biz.client.ExecutorBizClient;
import com.xxl.job.core.biz.model.LogResult;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.biz.model.TriggerParam;
import com.xxl.job.core.executor.XxlJobEnabledService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The executor inside the back end, called over HTTP as the admin calls it.
 */
@SpringBootTest(classes = XxlJobAdminApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ExtendWith(OutputCaptureExtension.class)
class XxlJobSpringExecutorTest {
    /**
     * The executor's HTTP port; both clients build their address from it.
     */
    @Value("${base.xxl-job.executor.port}")
    int port;
    @Autowired
    XxlJobEnabledService enabledService;
    @Autowired
    JdbcTemplate jdbc;
    /**
     * Used as the log date of every run and again when reading logs, so each read looks under the
     * date the run was logged with.
     */
    final long now = System.currentTimeMillis();
    /**
     * Keeps the ids small enough for the (int) cast in waitLog, with room left for the increments:
     * a now of 1700000012345 gives 12345 * 10 = 123450.
     */
    long logId = now % 100000000 * 10;

    ReturnT<String> run(String handler, String param) {
        TriggerParam p = new TriggerParam();
        p.setExecutorHandler(handler);
        p.setExecutorParams(param);
        // Pre-increment, so each run gets a new id and logId then holds this run's id.
        p.setLogId(++logId);
        p.setLogDateTime(now);
        // The access token is passed as null.
        return new ExecutorBizClient("http://127.0.0.1:" + port, null).run(p);
    }

    /** Waits for the run's end line; its log from fromLineNum on. */
    LogResult waitLog(long id, int fromLineNum) throws Exception {
        ExecutorBizClient client = new ExecutorBizClient("http://127.0.0.1:" + port + "/", null);
        for (int i = 0; i < 80 && !client.log(now, (int) id, 1).getContent().getLogContent().contains("execute end"); i++) {
            Thread.sleep(200);
        }
        // One more read, from the line the caller wants.
        return client.log(now, (int) id, fromLineNum).getContent();
    }

    @Test
    void runsTheJobsAndServesTheirLog(CapturedOutput output) throws Exception {
        assertTrue(enabledService.isXxlEnabled());
        // Code 200 only means the trigger was accepted; the handler's own result is checked in the
        // log as handleCode=200.
        assertEquals(200, run("localTmpHandler", null).getCode());
        assertTrue(waitLog(logId, 1).getLogContent().contains("handleCode=200"));
        // The handler's console output, captured by OutputCaptureExtension.
        assertTrue(output.getOut().contains("这是一个测试job"));

        // Inserts the row for id logId + 1, the id the next run gets, so the result reported back
        // for that run has a row to land in; the finally block deletes it.
        jdbc.update("INSERT INTO xxl_job_log (id, job_group, job_id) VALUES (?, 0, 0)", logId + 1);
        try {
            assertEquals(200, run("localBeanHandler", "p").getCode());
            LogResult log = waitLog(logId, 2);
            // toLineNum 2 means the whole log of this run has just two lines.
            assertEquals(2, log.getToLineNum());
            assertTrue(log.getLogContent().contains("handleCode=200"));
            assertFalse(log.getLogContent().contains("execute start") || log.getLogContent().contains("beat at"));
            String sql = "SELECT handle_code FROM xxl_job_log WHERE id = ?";
            // The result reaches the table asynchronously, so this polls up to 20 × 100 ms while
            // handle_code is still 0.
            for (int i = 0; i < 20 && jdbc.queryForObject(sql, Integer.class, logId) == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(200, jdbc.queryForObject(sql, Integer.class, logId));
        } finally {
            jdbc.update("DELETE FROM xxl_job_log WHERE id = ?", logId);
        }

        // An unknown handler is refused at trigger time with 500, so no log file is written and
        // waitLog polls its full 16 s without seeing an end line.
        ReturnT<String> unknown = run("noSuchHandler", null);
        assertEquals(500, unknown.getCode());
        assertEquals("job handler [noSuchHandler] not found.", unknown.getMsg());
        assertTrue(waitLog(logId, 1).getLogContent().contains("logFile not exists"));
    }

    @Test
    void runsAnIJobHandlerBaseAndItsResults() throws Exception {
        // Registers the handler at runtime under this name; the log lines checked below are not
        // written by this anonymous class.
        XxlJobSpringExecutor.registJobHandler("h1BaseHandler", new IJobHandlerBase() {
            public String jobDescribe(String jobParam) {
                return "h1测试";
            }

            public String jobParamExample() {
                return "ok";
            }

            public String jobCronSuggestion() {
                return "0 0 * * * ?";
            }

            // "ok" gives SUCCESS, "boom" throws, and any other parameter returns 500 with its own
            // message.
            public ReturnT<String> onExecute(String jobParam) throws Exception {
                if ("boom".equals(jobParam)) {
                    throw new IllegalStateException("炸了");
                }
                return "ok".equals(jobParam) ? ReturnT.SUCCESS : new ReturnT<>(500, "坏了");
            }
        });
        run("h1BaseHandler", "ok");
        String ok = waitLog(logId, 1).getLogContent();
        // The cron line comes from jobCronSuggestion and the start line echoes the parameter.
        assertTrue(ok.contains("建议调度周期: 0 0 * * * ?") && ok.contains("准备开始执行: ok") && ok.contains("执行结束") && ok.contains("handleCode=200"));
        run("h1BaseHandler", "bad");
        assertTrue(waitLog(logId, 1).getLogContent().contains("handleCode=500, handleMsg=坏了"));
        run("h1BaseHandler", "boom");
        String boom = waitLog(logId, 1).getLogContent();
        // A thrown exception is logged with its message and stack trace, and the run ends as
        // handleCode=500 with the exception's message.
        assertTrue(boom.contains("执行异常: 炸了") && boom.contains("java.lang.IllegalStateException: 炸了") && boom.contains("handleCode=500, handleMsg=炸了"));
    }
}
