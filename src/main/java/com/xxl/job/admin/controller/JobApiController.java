/*
 * Receives the executors' HTTP calls. Every endpoint first checks the access token, and the two
 * registry endpoints then require a non-blank group, key and value before anything is written.
 * callback writes run results onto existing log rows, registry updates a registration and inserts
 * it only when no row changed, and registryRemove deletes one. Failures come back as a ReturnT
 * with FAIL_CODE and a message in the response body.
 */
package com.xxl.job.admin.controller;

import com.xxl.job.admin.core.conf.XxlJobAdminConfig;
import com.xxl.job.admin.core.model.XxlJobLog;
import com.xxl.job.admin.dao.XxlJobLogDao;
import com.xxl.job.admin.dao.XxlJobRegistryDao;
import com.xxl.job.core.biz.model.HandleCallbackParam;
import com.xxl.job.core.biz.model.RegistryParam;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.util.XxlJobRemotingUtil;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * What the executors call: api/callback (run results), api/registry and api/registryRemove.
 */
@RestController
@RequestMapping("/api")
public class JobApiController {

    @Resource
    private XxlJobLogDao xxlJobLogDao;
    @Resource
    private XxlJobRegistryDao xxlJobRegistryDao;

    @PostMapping("/callback")
    public ReturnT<String> callback(HttpServletRequest request, @RequestBody List<HandleCallbackParam> callbackParamList) {
        if (!validToken(request)) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, "The access token is wrong.");
        }
        // Entries are applied in list order and each one is saved as it goes. A missing log id
        // stops the loop with a failure: entries before it stay updated, and those after it are
        // not applied.
        for (HandleCallbackParam param : callbackParamList) {
            XxlJobLog log = xxlJobLogDao.load(param.getLogId());
            if (log == null) {
                return new ReturnT<String>(ReturnT.FAIL_CODE, "log item not found.");
            }
            // The handle time is the admin's own clock when the callback arrives, not a time sent
            // by the executor.
            log.setHandleTime(new Date());
            log.setHandleCode(param.getHandleCode());
            log.setHandleMsg(param.getHandleMsg());
            xxlJobLogDao.updateHandleInfo(log);
        }
        return ReturnT.SUCCESS;
    }

    @PostMapping("/registry")
    public ReturnT<String> registry(HttpServletRequest request, @RequestBody RegistryParam registryParam) {
        if (!validToken(request)) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, "The access token is wrong.");
        }
        if (!validParam(registryParam)) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, "Illegal Argument.");
        }
        // registryUpdate returns the number of rows it changed. registrySave is called only when
        // that number is 0, so a call that matched an existing row adds no new one.
        int ret = xxlJobRegistryDao.registryUpdate(registryParam.getRegistryGroup(), registryParam.getRegistryKey(), registryParam.getRegistryValue());
        if (ret < 1) {
            xxlJobRegistryDao.registrySave(registryParam.getRegistryGroup(), registryParam.getRegistryKey(), registryParam.getRegistryValue());
        }
        return ReturnT.SUCCESS;
    }

    @PostMapping("/registryRemove")
    public ReturnT<String> registryRemove(HttpServletRequest request, @RequestBody RegistryParam registryParam) {
        if (!validToken(request)) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, "The access token is wrong.");
        }
        if (!validParam(registryParam)) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, "Illegal Argument.");
        }
        // The delete count is not checked, so removing a registration that does not exist still
        // answers success.
        xxlJobRegistryDao.registryDelete(registryParam.getRegistryGroup(), registryParam.getRegistryKey(), registryParam.getRegistryValue());
        return ReturnT.SUCCESS;
    }

    /**
     * With an access token set, the request must carry it in the XXL-JOB-ACCESS-TOKEN header.
     */
    private boolean validToken(HttpServletRequest request) {
        // Reads the token through the static config, which stays null until XxlJobAdminConfig has
        // been initialized. A null or blank token turns the check off. Otherwise the header must
        // equal the token exactly: a missing header gives null and fails, and for a token abc a
        // header "abc " fails too, since the header is not trimmed.
        String accessToken = XxlJobAdminConfig.getAdminConfig().getAccessToken();
        return accessToken == null || accessToken.trim().isEmpty()
                || accessToken.equals(request.getHeader(XxlJobRemotingUtil.XXL_JOB_ACCESS_TOKEN));
    }

    /**
     * All three of group, key and value must be non-null and contain at least one non-whitespace
     * character; for example, a key of three spaces is refused.
     */
    private static boolean validParam(RegistryParam param) {
        return param.getRegistryGroup() != null && !param.getRegistryGroup().trim().isEmpty()
                && param.getRegistryKey() != null && !param.getRegistryKey().trim().isEmpty()
                && param.getRegistryValue() != null && !param.getRegistryValue().trim().isEmpty();
    }
}
