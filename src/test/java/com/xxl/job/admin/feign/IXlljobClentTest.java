/*
 * Starts the BladeXxlJobStandIn application on a random port, then a non-web context with only the
 * IXlljobClent Feign client. That context resolves blade-xxljob-admin through Spring Cloud's
 * simple discovery property, set to that port. One job goes through add, update, get, start, stop,
 * trigger, nextTriggerTime and remove. Failure cases cover an unknown id and an invalid cron.
 * Try-with-resources closes the caller before the other context.
 */
package com.xxl.job.admin.feign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xxl.job.admin.core.model.XxlJobInfo;

import org.junit.jupiter.api.Test;
import org.springblade.xxljob.standin.BladeXxlJobStandIn;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * IXlljobClent from a small caller, against the blade-xxljob-admin stand-in.
 */
class IXlljobClentTest {

    @EnableAutoConfiguration
    @EnableFeignClients(clients = IXlljobClent.class)
    static class Caller {
    }

    @Test
    void callsTheStandIn() {
        // Port 0 picks a free port, which is read back from local.server.port to build the
        // caller's URI.
        try (ConfigurableApplicationContext standIn = new SpringApplicationBuilder(BladeXxlJobStandIn.class)
                .properties("spring.config.name=blade-xxljob-standin").run("--server.port=0");
             ConfigurableApplicationContext caller = new SpringApplicationBuilder(Caller.class).web(WebApplicationType.NONE).properties(
                     "spring.cloud.discovery.client.simple.instances.blade-xxljob-admin[0].uri=http://127.0.0.1:"
                             + standIn.getEnvironment().getProperty("local.server.port"), "spring.config.name=caller").run()) {
            IXlljobClent client = caller.getBean(IXlljobClent.class);
            XxlJobInfo job = new XxlJobInfo();
            job.setJobDesc("test blade");
            // add returns the new id as a string. It is parsed onto the job so that update targets
            // the same job, and the other calls take it as a string.
            String code = client.add(job).getData();
            job.setId(Integer.parseInt(code));
            job.setJobDesc("test blade 2");
            client.update(job);
            assertEquals("test blade 2", client.get(code).getData().getJobDesc());
            client.start(code);
            assertEquals(1, client.get(code).getData().getTriggerStatus());
            client.stop(code);
            assertEquals(0, client.get(code).getData().getTriggerStatus());
            assertTrue(client.trigger(code, "p").isSuccess());
            // No job has id "-1", so the trigger reports failure.
            assertFalse(client.trigger("-1", "p").isSuccess());
            // The date part depends on today, so only the noon time suffix is checked.
            assertTrue(client.nextTriggerTime("0 0 12 * * ?").getData().endsWith(" 12:00:00"));
            // Hour 25 makes the cron invalid.
            assertFalse(client.nextTriggerTime("0 0 25 * * ?").isSuccess());
            assertTrue(client.remove(code).isSuccess());
            // After remove, get no longer succeeds for that id.
            assertFalse(client.get(code).isSuccess());
        }
    }
}
