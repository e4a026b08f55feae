/*
 * Holds the executor block of the starter's settings, bound as the nested executor object of
 * XxlJobProperty. It only stores the values and checks none of them.
 */
package com.branovik.xxljob.properties;

/**
 * The executor's settings, base.xxl-job.executor.*; an unset port or retention leaves the executor's own default.
 */
public class ExecutorProperty {

    private String appname;
    private String address;
    private String ip;
    /**
     * Boxed so that an absent port stays null and can be told apart from an explicit 0.
     */
    private Integer port;
    private String logPath;
    /**
     * Boxed for the same reason as port: null means the setting was not given, while an int would
     * read as 0.
     */
    private Integer logRetentionDays;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public Integer getLogRetentionDays() {
        return logRetentionDays;
    }

    public void setLogRetentionDays(Integer logRetentionDays) {
        this.logRetentionDays = logRetentionDays;
    }
}
