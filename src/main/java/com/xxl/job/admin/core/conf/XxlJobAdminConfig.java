/*
 * Exposes the admin's access token and its four DAOs through a static handle, so that code that is
 * not wired by Spring can reach them. getAdminConfig returns null until Spring has run
 * afterPropertiesSet on this bean, so static callers must not use it before the context has
 * created it.
 */
package com.xxl.job.admin.core.conf;

import com.xxl.job.admin.dao.XxlJobGroupDao;
import com.xxl.job.admin.dao.XxlJobInfoDao;
import com.xxl.job.admin.dao.XxlJobLogDao;
import com.xxl.job.admin.dao.XxlJobRegistryDao;

import javax.annotation.Resource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The admin's settings and DAOs, reachable statically for code outside Spring's wiring.
 */
@Component
public class XxlJobAdminConfig implements InitializingBean {

    /**
     * Written once, from afterPropertiesSet; there is one instance per Spring context, and the
     * last one initialized wins.
     */
    private static XxlJobAdminConfig adminConfig = null;

    public static XxlJobAdminConfig getAdminConfig() {
        return adminConfig;
    }

    /**
     * The empty default after the colon makes a missing property resolve to an empty string
     * instead of failing startup; JobApiController treats a blank token as "no check".
     */
    @Value("${base.xxl-job.access-token:}")
    private String accessToken;

    @Resource
    private XxlJobInfoDao xxlJobInfoDao;
    @Resource
    private XxlJobGroupDao xxlJobGroupDao;
    @Resource
    private XxlJobLogDao xxlJobLogDao;
    @Resource
    private XxlJobRegistryDao xxlJobRegistryDao;

    @Override
    public void afterPropertiesSet() {
        adminConfig = this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public XxlJobInfoDao getXxlJobInfoDao() {
        return xxlJobInfoDao;
    }

    public XxlJobGroupDao getXxlJobGroupDao() {
        return xxlJobGroupDao;
    }

    public XxlJobLogDao getXxlJobLogDao() {
        return xxlJobLogDao;
    }

    public XxlJobRegistryDao getXxlJobRegistryDao() {
        return xxlJobRegistryDao;
    }
}
