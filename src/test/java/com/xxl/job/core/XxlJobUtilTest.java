/*
 * Checks that XxlJobUtil converts a SchedulerX JobContext to an XxlJobContext and a ReturnT to a
 * SchedulerX process result. It also checks that XxlJobLogger writes into SchedulerX's client log
 * while a JobContext is set on the container pool. The logger test sets that context just around
 * its calls, removes it in finally, and then searches clientInfo.log under user.home for its
 * lines.
 */
package com.xxl.job.core;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.schedulerx.common.domain.InstanceStatus;
import com.alibaba.schedulerx.worker.container.ContainerFactory;
import com.alibaba.schedulerx.worker.domain.JobContext;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.context.XxlJobContext;
import com.xxl.job.core.log.XxlJobLogger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

/**
 * XxlJobUtil between SchedulerX and xxl-job, and XxlJobLogger into SchedulerX's log collector.
 */
class XxlJobUtilTest {

    @Test
    void convertsContextsAndResults() {
        // Both job and instance parameters are set, so the conversion must prefer the instance
        // ones. Sharding num 3 becomes a shard total of 3 with index 0.
        JobContext jobContext = JobContext.newBuilder().setJobId(7L).setJobParameters("job")
                .setInstanceParameters("instance").setShardingNum(3).build();
        XxlJobContext context = XxlJobUtil.convert2XxlJobContext(jobContext);
        assertEquals("instance", context.getJobParam());
        assertEquals(0, context.getShardIndex());
        assertEquals(3, context.getShardTotal());
        // With empty instance parameters, the job parameters are used instead.
        jobContext.setInstanceParameters("");
        assertEquals("job", XxlJobUtil.convert2XxlJobContext(jobContext).getJobParam());

        // SUCCESS maps to SUCCESS, and code 500 maps to FAILED.
        assertEquals(InstanceStatus.SUCCESS, XxlJobUtil.covert2ProcessResult(ReturnT.SUCCESS).getStatus());
        assertEquals(InstanceStatus.FAILED, XxlJobUtil.covert2ProcessResult(new ReturnT<>(500, "x")).getStatus());
    }

    @Test
    void collectsForTheJobContextInForce() throws Exception {
        // Clears any context left on this thread, so the first call logs with none and must not
        // throw.
        ContainerFactory.getContainerPool().removeContext();
        assertDoesNotThrow(() -> XxlJobLogger.log("test no context {}", 1));
        // The file keeps growing across runs, so a nanoTime id makes the search below match only
        // this run.
        long id = System.nanoTime();
        ContainerFactory.getContainerPool().setContext(JobContext.newBuilder().setGroupId("test").setJobId(id)
                .setJobInstanceId(1L).setTaskId(2L).build());
        try {
            XxlJobLogger.log("test beat {}", id);
            XxlJobLogger.log(new IllegalStateException("test boom " + id));
        } finally {
            ContainerFactory.getContainerPool().removeContext();
        }
        String collected = new String(Files.readAllBytes(Paths.get(System.getProperty("user.home"),
                "logs", "schedulerx", "clientInfo.log")), StandardCharsets.UTF_8);
        // Each line starts with jobId_instanceId_taskId, here id_1_2, then the message. For an
        // exception, the exception's class and message follow.
        assertTrue(collected.contains(id + "_1_2||test beat " + id + "|"));
        assertTrue(collected.contains(id + "_1_2||test boom " + id + "|java.lang.IllegalStateException: test boom " + id));
    }
}
