// Stand-in for the outside service blade-xxljob-admin (not this project's code): the /xxljob
// endpoints IXlljobClent calls, with the jobs kept in memory and the id given on add as their code.
package org.springblade.xxljob.standin;

import com.xxl.job.admin.core.cron.CronExpression;
import com.xxl.job.admin.core.model.XxlJobInfo;
import com.xxl.job.core.util.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.springblade.core.tool.api.R;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Starts with its own settings (blade-xxljob-standin.properties, port 8090), not the back end's.
 */
@SpringBootApplication
@RestController
public class BladeXxlJobStandIn {

    private final Map<String, XxlJobInfo> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    public static void main(String[] args) {
        new SpringApplicationBuilder(BladeXxlJobStandIn.class)
                .properties("spring.config.name=blade-xxljob-standin")
                .run(args);
    }

    @GetMapping("/xxljob")
    public R<XxlJobInfo> get(@RequestParam("code") String code) {
        XxlJobInfo job = jobs.get(code);
        return job != null ? R.data(job) : R.fail("定时任务不存在：" + code);
    }

    @PostMapping("/xxljob/add")
    public R<String> add(@RequestBody XxlJobInfo job) {
        job.setId(lastId.incrementAndGet());
        jobs.put(String.valueOf(job.getId()), job);
        return R.data(String.valueOf(job.getId()));
    }

    @PostMapping("/xxljob/update")
    public R<String> update(@RequestBody XxlJobInfo job) {
        String code = String.valueOf(job.getId());
        if (jobs.replace(code, job) == null) {
            return R.fail("定时任务不存在：" + code);
        }
        return R.success("更新成功");
    }

    @DeleteMapping("/xxljob/remove")
    public R<String> remove(@RequestParam("code") String code) {
        return jobs.remove(code) != null ? R.success("删除成功") : R.fail("定时任务不存在：" + code);
    }

    @PostMapping("/xxljob/stop")
    public R<String> stop(@RequestParam("code") String code) {
        return setTriggerStatus(code, 0);
    }

    @PostMapping("/xxljob/start")
    public R<String> start(@RequestParam("code") String code) {
        return setTriggerStatus(code, 1);
    }

    @PostMapping("/xxljob/trigger")
    public R<String> trigger(@RequestParam("code") String code, @RequestParam("executorParam") String executorParam) {
        // This stub only checks that the job exists and ignores executorParam, so nothing runs;
        // the service's trigger endpoint runs the job once with that parameter.
        return jobs.containsKey(code) ? R.success("触发成功") : R.fail("定时任务不存在：" + code);
    }

    @GetMapping("/xxljob/next-trigger-time")
    public R<String> nextTriggerTime(@RequestParam("cron") String cron) {
        try {
            Date next = new CronExpression(cron).getTimeAfter(new Date());
            return next != null ? R.data(DateUtil.formatDateTime(next)) : R.fail("没有下次触发时间：" + cron);
        } catch (ParseException e) {
            return R.fail("cron表达式错误：" + cron);
        }
    }

    /**
     * Sets the trigger status (1 started, 0 stopped) and answers it.
     */
    private R<String> setTriggerStatus(String code, int status) {
        XxlJobInfo job = jobs.get(code);
        if (job == null) {
            return R.fail("定时任务不存在：" + code);
        }
        job.setTriggerStatus(status);
        return R.data(String.valueOf(status));
    }
}
