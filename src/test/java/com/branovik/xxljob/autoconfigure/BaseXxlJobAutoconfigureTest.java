/*
 * Checks that BaseXxlJobAutoconfigure registers an XxlJobSpringExecutor bean filled from
 * base.xxl-job.* properties, and registers none when client-enable is false. Each run builds a
 * fresh context from the same auto-configuration. A final step calls xxlJobExecutor directly, with
 * no Spring context, to see the values it uses when port and retention are unset.
 */
package com.branovik.xxljob.autoconfigure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.assertj.core.api.Assertions.assertThat;

import com.branovik.xxljob.properties.XxlJobProperty;
import com.xxl.job.core.executor.impl.XxlJobSpringExecutor;
import java.net.ServerSocket;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The starter builds the executor from base.xxl-job.* unless client-enable is false.
 */
class BaseXxlJobAutoconfigureTest {
    /**
     * The runner is immutable: withPropertyValues returns a new runner, so the property given in
     * the first run never reaches the second.
     */
    final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(BaseXxlJobAutoconfigure.class));

    @Test
    void buildsTheExecutorFromTheSettings() throws Exception {
        int port;
        // Port 0 asks the OS for any free port. The socket closes before the context starts, so
        // the port is free but not held.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        runner.withPropertyValues("base.xxl-job.client-enable=false")
                .run(context -> assertThat(context).doesNotHaveBean(XxlJobSpringExecutor.class));
        runner.withPropertyValues("base.xxl-job.executor.port=" + port, "base.xxl-job.executor.log-retention-days=7")
                .run(context -> {
                    assertEquals(port, context.getBean(XxlJobSpringExecutor.class).getPort());
                    assertEquals(7, context.getBean(XxlJobSpringExecutor.class).getLogRetentionDays());
                });
        // unset port and retention, without starting an executor on 9999
        BaseXxlJobAutoconfigure autoconfigure = new BaseXxlJobAutoconfigure();
        // Injects an empty property object the way Spring would fill the field, so port and
        // retention stay unset.
        ReflectionTestUtils.setField(autoconfigure, "xxlJobProperty", new XxlJobProperty());
        XxlJobSpringExecutor executor = autoconfigure.xxlJobExecutor();
        assertEquals(9999, executor.getPort());
        // Compares with a new executor's own default rather than a fixed number.
        assertEquals(new XxlJobSpringExecutor().getLogRetentionDays(), executor.getLogRetentionDays());
    }
}
