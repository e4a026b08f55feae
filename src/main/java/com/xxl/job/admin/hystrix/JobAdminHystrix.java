/*
 * Supplies fallback results for IJobAdminApi. Feign calls this bean when a remote call fails, so
 * callers get a response object instead of an exception.
 */
package com.xxl.job.admin.hystrix;

import com.ejianc.framework.core.response.CommonResponse;
import com.xxl.job.admin.api.IJobAdminApi;
import com.xxl.job.admin.core.model.XxlJobInfo;

import org.springframework.stereotype.Component;

@Component
public class JobAdminHystrix implements IJobAdminApi {
    /**
     * Each error message says a network problem caused that operation (add, update, remove, start
     * or stop) to fail, so callers can tell which call failed.
     */
    @Override
    public CommonResponse<XxlJobInfo> add(XxlJobInfo jobInfo) {
        return CommonResponse.error("网络问题，新增调度任务失败。");
    }

    @Override
    public CommonResponse<XxlJobInfo> update(XxlJobInfo jobInfo) {
        return CommonResponse.error("网络问题，修改调度任务失败。");
    }

    @Override
    public CommonResponse<XxlJobInfo> queryOne(Integer id) {
        return null;
    }

    @Override
    public CommonResponse<String> remove(Integer id) {
        return CommonResponse.error("网络问题，删除调度任务失败。");
    }

    @Override
    public CommonResponse<String> start(Integer id) {
        return CommonResponse.error("网络问题，启动调度任务失败。");
    }

    @Override
    public CommonResponse<String> stop(Integer id) {
        return CommonResponse.error("网络问题，停止调度任务失败。");
    }
}
