/*
 * Implements the executor calls by posting a body to addressUrl plus "run" or "log" through
 * XxlJobRemotingUtil, with the access token and a timeout of 3. The reply is read as the ReturnT
 * type given by the TypeReference.
 */
package com.xxl.job.core.biz.client;

import com.alibaba.fastjson.TypeReference;
import com.xxl.job.core.biz.ExecutorBiz;
import com.xxl.job.core.biz.model.LogResult;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.biz.model.TriggerParam;
import com.xxl.job.core.util.XxlJobRemotingUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * ExecutorBiz over HTTP: addressUrl is the executor's address, such as http://127.0.0.1:9999/.
 */
public class ExecutorBizClient implements ExecutorBiz {

    private final String addressUrl;
    private final String accessToken;
    private final int timeout = 3;

    public ExecutorBizClient(String addressUrl, String accessToken) {
        this.addressUrl = addressUrl.endsWith("/") ? addressUrl : addressUrl + "/";
        this.accessToken = accessToken;
    }

    @Override
    public ReturnT<String> run(TriggerParam triggerParam) {
        // The anonymous TypeReference subclass keeps the generic type ReturnT<String> for fastjson
        // to deserialize into.
        return XxlJobRemotingUtil.postBody(addressUrl + "run", accessToken, timeout, triggerParam, new TypeReference<ReturnT<String>>() {
        });
    }

    @Override
    public ReturnT<LogResult> log(long logDateTim, int logId, int fromLineNum) {
        // The keys match the parameter names exactly, including the spelling logDateTim.
        Map<String, Object> logParam = new HashMap<>();
        logParam.put("logDateTim", logDateTim);
        logParam.put("logId", logId);
        logParam.put("fromLineNum", fromLineNum);
        return XxlJobRemotingUtil.postBody(addressUrl + "log", accessToken, timeout, logParam, new TypeReference<ReturnT<LogResult>>() {
        });
    }
}
