/*
 * Spring Boot fills these fields through the setters using relaxed property names, so
 * admin-addresses and access-token land in the two strings and the executor block in a nested
 * ExecutorProperty.
 */
package com.branovik.xxljob.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The executor starter's settings, base.xxl-job.*: where the admin is, its access token and the executor.
 */
@ConfigurationProperties(prefix = "base.xxl-job")
public class XxlJobProperty {

    private String adminAddresses;
    private String accessToken;
    /**
     * Has no initializer, so it stays null when no executor settings are given, and readers must
     * check it before reaching into it.
     */
    private ExecutorProperty executor;

    public String getAdminAddresses() {
        return adminAddresses;
    }

    public void setAdminAddresses(String adminAddresses) {
        this.adminAddresses = adminAddresses;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public ExecutorProperty getExecutor() {
        return executor;
    }

    public void setExecutor(ExecutorProperty executor) {
        this.executor = executor;
    }
}
