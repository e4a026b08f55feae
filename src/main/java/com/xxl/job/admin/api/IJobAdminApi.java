/*
 * Declares a Feign client that forwards job-definition calls over HTTP to the ejc-job-admin
 * service, with its base URL read from the common.env.feign-client-url property. When a remote
 * call fails, Spring Cloud routes it to JobAdminHystrix instead.
 */
package com.xxl.job.admin.api;

import com.ejianc.framework.core.response.CommonResponse;
import com.xxl.job.admin.core.model.XxlJobInfo;
import com.xxl.job.admin.hystrix.JobAdminHystrix;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every mapping below is resolved under the ejc-job-admin path prefix, so add posts its JSON body
 * to ejc-job-admin/api/jobinfo/add.
 */
@FeignClient(name = "ejc-job-admin", url = "${common.env.feign-client-url}", path = "ejc-job-admin", fallback = JobAdminHystrix.class)
public interface IJobAdminApi {
    @PostMapping("api/jobinfo/add")
    @ResponseBody
    CommonResponse<XxlJobInfo> add(@RequestBody XxlJobInfo jobInfo);

    @PostMapping("api/jobinfo/update")
    @ResponseBody
    CommonResponse<XxlJobInfo> update(@RequestBody XxlJobInfo jobInfo);

    /**
     * The id-based operations send the id as a query parameter on a GET request rather than in a
     * body.
     */
    @GetMapping("api/jobinfo/queryOne")
    @ResponseBody
    CommonResponse<XxlJobInfo> queryOne(@RequestParam Integer id);

    @GetMapping("api/jobinfo/remove")
    @ResponseBody
    CommonResponse<String> remove(@RequestParam Integer id);

    @GetMapping("api/jobinfo/start")
    @ResponseBody
    CommonResponse<String> start(@RequestParam Integer id);

    @GetMapping("api/jobinfo/stop")
    @ResponseBody
    CommonResponse<String> stop(@RequestParam Integer id);
}
