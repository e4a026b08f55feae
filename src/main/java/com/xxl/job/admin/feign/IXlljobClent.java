/*
 * Declares a Spring Cloud OpenFeign client for the service registered as "blade-xxljob-admin", so
 * each method becomes an HTTP call to that service and the reply is decoded into an R wrapper.
 * Jobs are addressed by a string code sent as a query parameter, while add and update send a whole
 * XxlJobInfo as the request body.
 */
package com.xxl.job.admin.feign;

import com.xxl.job.admin.core.model.XxlJobInfo;

import org.springblade.core.tool.api.R;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 定时任务接口
 */
@FeignClient(
    value = "blade-xxljob-admin"
)
public interface IXlljobClent {

    /**
     * Every endpoint path is built from this prefix, so changing it moves all routes at once and
     * the remote service must expose the same paths.
     */
    String XXLJOB_PREFIX = "/xxljob";
    /**
     * Lookup uses the bare prefix with GET, giving a request such as /xxljob?code=... .
     */
    String XXLJOB_GET = XXLJOB_PREFIX;
    String XXLJOB_ADD = XXLJOB_PREFIX + "/add";
    String XXLJOB_UPDATE = XXLJOB_PREFIX + "/update";
    String XXLJOB_REMOVE = XXLJOB_PREFIX + "/remove";
    String XXLJOB_STOP = XXLJOB_PREFIX + "/stop";
    String XXLJOB_START = XXLJOB_PREFIX + "/start";
    String XXLJOB_TRIGGER = XXLJOB_PREFIX + "/trigger";
    /**
     * Takes a cron expression as a query parameter, giving a request such as
     * /xxljob/next-trigger-time?cron=... .
     */
    String XXLJOB_NEXT_TRIGGER_TIME = XXLJOB_PREFIX + "/next-trigger-time";

    /**
     * 查询定时任务
     */
    @GetMapping(XXLJOB_GET)
    R<XxlJobInfo> get(@RequestParam("code") String code);

    /**
     * 新增定时任务
     */
    @PostMapping(XXLJOB_ADD)
    R<String> add(@RequestBody XxlJobInfo job);

    /**
     * 更新定时任务
     */
    @PostMapping(XXLJOB_UPDATE)
    R update(@RequestBody XxlJobInfo job);

    /**
     * 删除定时任务
     */
    @DeleteMapping(XXLJOB_REMOVE)
    R<String> remove(@RequestParam("code") String code);

    /**
     * 停止定时任务
     */
    @PostMapping(XXLJOB_STOP)
    R<String> stop(@RequestParam("code") String code);

    /**
     * 启动定时任务
     */
    @PostMapping(XXLJOB_START)
    R<String> start(@RequestParam("code") String code);

    /**
     * 触发定时任务
     */
    @PostMapping(XXLJOB_TRIGGER)
    R<String> trigger(@RequestParam("code") String code, @RequestParam("executorParam") String executorParam);

    /**
     * 获取下次触发时间
     */
    @GetMapping(XXLJOB_NEXT_TRIGGER_TIME)
    R<String> nextTriggerTime(@RequestParam("cron") String cron);


}
