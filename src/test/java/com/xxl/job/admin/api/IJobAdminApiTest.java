/*
 * Starts the admin application on its configured port, then a separate non-web context holding
 * only the IJobAdminApi Feign client and JobAdminHystrix, aimed at the URL in
 * common.env.feign-client-url. A job group row is written through the DAO first, because the job
 * needs an existing group. One job then goes through add, update, queryOne, start, stop and remove
 * by way of the client. A second caller context aims at port 1 to check that add returns a message
 * instead of throwing. The group row is deleted in finally.
 */
package com.xxl.job.admin.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xxl.job.admin.XxlJobAdminApplication;
import com.xxl.job.admin.core.model.XxlJobGroup;
import com.xxl.job.admin.core.model.XxlJobInfo;
import com.xxl.job.admin.dao.XxlJobGroupDao;
import com.xxl.job.admin.hystrix.JobAdminHystrix;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

/**
 * IJobAdminApi from a small caller, against the back end, then against nothing.
 */
@SpringBootTest(classes = XxlJobAdminApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class IJobAdminApiTest {

    /**
     * The port the embedded server listens on, used to build the caller's URL.
     */
    @Value("${local.server.port}")
    private int port;
    @Autowired
    private XxlJobGroupDao groupDao;

    /**
     * Only this one Feign client is enabled, and JobAdminHystrix is imported so it is a bean in
     * the caller's context.
     */
    @EnableAutoConfiguration
    @EnableFeignClients(clients = IJobAdminApi.class)
    @Import(JobAdminHystrix.class)
    static class Caller {
    }

    /**
     * spring.config.name=caller makes this context read caller.* config files instead of the
     * admin's application.* files. The URL property is what the client targets.
     */
    static ConfigurableApplicationContext caller(String url) {
        return new SpringApplicationBuilder(Caller.class).web(WebApplicationType.NONE)
                .properties("spring.config.name=caller", "common.env.feign-client-url=" + url).run();
    }

    @Test
    void actsOnTheBackEndOrFallsBack() {
        XxlJobGroup group = new XxlJobGroup();
        // The time suffix keeps the appname unique across runs.
        group.setAppname("test-api-" + System.currentTimeMillis());
        group.setTitle("test");
        groupDao.save(group);
        try (ConfigurableApplicationContext context = caller("http://127.0.0.1:" + port)) {
            IJobAdminApi api = context.getBean(IJobAdminApi.class);
            XxlJobInfo job = new XxlJobInfo();
            job.setJobGroup(group.getId());
            job.setJobDesc("test api");
            job.setScheduleConf("0 0 12 * * ?");
            // The id of the new job comes back in the response data. It is set on the job so that
            // update and the later calls act on the same row.
            int id = api.add(job).getData().getId();
            job.setId(id);
            job.setJobDesc("test api 2");
            assertEquals(0, api.update(job).getCode());
            assertEquals("test api 2", api.queryOne(id).getData().getJobDesc());
            assertEquals(0, api.start(id).getCode());
            // Trigger status is 1 after start and 0 after stop.
            assertEquals(1, api.queryOne(id).getData().getTriggerStatus());
            assertEquals(0, api.stop(id).getCode());
            assertEquals(0, api.queryOne(id).getData().getTriggerStatus());
            assertEquals(0, api.remove(id).getCode());
            // After remove, queryOne answers with code 1 instead of data.
            assertEquals(1, api.queryOne(id).getCode());
        } finally {
            // Runs even when an assertion fails, so the group row does not remain.
            groupDao.remove(group.getId());
        }
        // With no back end at this address the call fails at the network level. The asserted
        // message is what the client returns in that case.
        try (ConfigurableApplicationContext context = caller("http://127.0.0.1:1")) {
            assertEquals("网络问题，新增调度任务失败。", context.getBean(IJobAdminApi.class).add(new XxlJobInfo()).getMsg());
        }
    }
}
