/*
 * Registers one xxl-job executor bean whenever base.xxl-job.client-enable is true or absent, built
 * from the bound XxlJobProperty. Admin addresses and the access token come from its top level, and
 * the remaining executor settings come from its nested executor section.
 */
package com.branovik.xxljob.autoconfigure;

import com.branovik.xxljob.properties.ExecutorProperty;
import com.branovik.xxljob.properties.XxlJobProperty;
import com.xxl.job.core.executor.impl.XxlJobSpringExecutor;

import javax.annotation.Resource;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * xxl-job 配置
 *
 */
@AutoConfiguration
@EnableConfigurationProperties(XxlJobProperty.class)
@ConditionalOnProperty(prefix = "base.xxl-job", value = "client-enable", havingValue = "true", matchIfMissing = true)
public class BaseXxlJobAutoconfigure {

    Logger logger = LoggerFactory.getLogger(BaseXxlJobAutoconfigure.class);
    /**
     * Filled from configuration through the EnableConfigurationProperties registration on this
     * class.
     */
    @Resource
    private XxlJobProperty xxlJobProperty;

    @Bean
    public XxlJobSpringExecutor xxlJobExecutor() {
        logger.info(">>>>>>>>>>> xxl-job config init.");
        // When no executor section is configured, a fresh ExecutorProperty takes its place, so the
        // getters below never run on a null section.
        ExecutorProperty executor = Optional.ofNullable(xxlJobProperty.getExecutor()).orElse(new ExecutorProperty());
        XxlJobSpringExecutor xxlJobSpringExecutor = new XxlJobSpringExecutor();
        xxlJobSpringExecutor.setAdminAddresses(xxlJobProperty.getAdminAddresses());
        xxlJobSpringExecutor.setAccessToken(xxlJobProperty.getAccessToken());
        xxlJobSpringExecutor.setAppname(executor.getAppname());
        xxlJobSpringExecutor.setAddress(executor.getAddress());
        xxlJobSpringExecutor.setIp(executor.getIp());
        // An unset port becomes 9999, so a configuration that gives only admin settings still
        // yields a port.
        xxlJobSpringExecutor.setPort(Optional.ofNullable(executor.getPort()).orElse(9999));
        xxlJobSpringExecutor.setLogPath(executor.getLogPath());
        // Retention is passed on only when configured; otherwise the executor keeps its own
        // default rather than receiving null.
        if (executor.getLogRetentionDays() != null) {
            xxlJobSpringExecutor.setLogRetentionDays(executor.getLogRetentionDays());
        }
        return xxlJobSpringExecutor;
    }
}
