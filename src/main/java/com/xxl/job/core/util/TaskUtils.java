/*
 * Limits how many job log ids may run at once, using three Redis values: a set of admitted ids, a
 * limit and an on/off flag. init must supply the template first, or permitRunTask refuses every
 * id. permitRunTask admits an id atomically while the set is under the limit. It also lets an id
 * through that keeps being refused, once its first refusal is ten minutes old. removeTaskFromCache
 * undoes the admission when the task ends and blanks the refusal time, so a later refusal starts a
 * fresh ten-minute wait.
 */
package com.xxl.job.core.util;

import com.xxl.job.core.biz.model.TriggerParam;

import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.BoundSetOperations;
import org.springframework.data.redis.core.BoundValueOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.util.StringUtils;

public class TaskUtils {

    private static Logger logger = LoggerFactory.getLogger(TaskUtils.class);

    public StringRedisTemplate getStringRedisTemplate() {
        return stringRedisTemplate;
    }

    /**
     * Shared by all static methods and null until init runs; while null, permitRunTask refuses and
     * removeTaskFromCache returns false from its catch.
     */
    private static StringRedisTemplate stringRedisTemplate;

    /**
     * Only the exact value "true" turns the limit on; any other or missing value admits every id.
     */
    private static String TaskQueueFlag_Key = "xxljob:taskQueueFlag";
    /**
     * Holds the largest allowed size of the queue set, stored as a decimal string.
     */
    private static String TaskRunTotal_Key = "xxljob:taskRunTotal";

    /**
     * Redis set of admitted ids, each stored as TaskLogId_Key + ":" + logId; its size is what the
     * limit is compared with.
     */
    private static String TaskQueue_Key = "xxljob:taskQueue";

    /**
     * Prefix for per-id keys that hold the time of that id's first refusal, formatted by DateUtil.
     */
    private static String TaskLogId_Key = "xxljob:taskLogId";

    // 任务数小于上限时才把任务id加入集合，判断与加入一步完成；返回加入前的任务数
    private static DefaultRedisScript<Long> TaskAdmit_Script = new DefaultRedisScript<>("local n = redis.call('scard', KEYS[1]) "
            + "if n < tonumber(ARGV[2]) then redis.call('sadd', KEYS[1], ARGV[1]) end return n", Long.class);

    public static void init(StringRedisTemplate redisTemplate) {
        stringRedisTemplate = redisTemplate;
    }

    /**
     * Returns true when the id may run, and then leaves it in the queue set; any exception yields
     * false.
     */
    public static boolean permitRunTask(long logId) {
        boolean permitFlag = true;

        try {

            if (stringRedisTemplate == null) {
                logger.error("###### 执行器未配置redis，请配置后再重新启动!");
                return false;
            }

            int taskRunTotal = 0;
            BoundSetOperations<String, String> setOperation;
            BoundValueOperations<String, String> taskRunTotalOperation;
            long memberCount = 0;
            BoundValueOperations<String, String> stringOperation;

            setOperation = stringRedisTemplate.boundSetOps(TaskQueue_Key);
            taskRunTotalOperation = stringRedisTemplate.boundValueOps(TaskRunTotal_Key);
            // 判断taskLog_Key是否存在
            stringOperation = stringRedisTemplate.boundValueOps(TaskLogId_Key + ":" + logId);

            if (stringRedisTemplate.boundValueOps(TaskQueueFlag_Key) != null &&
                    "true".equals(stringRedisTemplate.boundValueOps(TaskQueueFlag_Key).get())) {
                // Integer.valueOf throws when the limit key is missing or not numeric, and the
                // catch below turns that into a refusal.
                taskRunTotal = Integer.valueOf(taskRunTotalOperation.get());

                if (!StringUtils.isEmpty(setOperation)) {
                    // The script returns the set size before any add: with a limit of 3 and 2
                    // members it adds the id and returns 2, so the id is admitted; with 3 members
                    // it adds nothing and returns 3, so the id is refused. A limit of 0 refuses
                    // every id.
                    memberCount = stringRedisTemplate.execute(TaskAdmit_Script, Collections.singletonList(TaskQueue_Key), TaskLogId_Key + ":" + logId, String.valueOf(taskRunTotal));
                    if (memberCount >= taskRunTotal) {
                        permitFlag = false;

                        // A stored time means this id was refused before, so it may pass even into
                        // a full set once that time is ten minutes old. Example: refused at 12:00,
                        // a retry at 12:10 runs. The key expires after 20 minutes, so a retry
                        // after that counts as a first refusal again.
                        if (stringOperation != null && !StringUtils.isEmpty(stringOperation.get())) {
                            String lockStartTime = stringOperation.get();
                            Date startDateTime = DateUtil.parseDateTime(lockStartTime);


                            Date nowDateTime = new Date();
                            // lockStartTiem超过10分钟,允许执行任务
                            if ((nowDateTime.getTime() - startDateTime.getTime()) >= 10 * 60 * 1000) {
                                logger.info("logId: {}, 当前时间戳: {}, 开始时间戳: {}, 超过了10分钟允许执行任务", logId, nowDateTime.getTime(), startDateTime.getTime());
                                permitFlag = true;
                            }
                        } else {
                            logger.info("logId: {}, 当前任务数: {}, 最大并发数: {}, 不允许执行任务", logId, memberCount, taskRunTotal);

                            // The first denial for this id records the current time, kept for 20
                            // minutes so that the 10-minute check above can see it.
                            stringOperation.set(DateUtil.formatDateTime(new Date()));
                            stringOperation.expire(20, TimeUnit.MINUTES);
                        }
                    }
                }
            }

            // Reached with the limit off, after admission by the script, or through the ten-minute
            // override. Adding to a set is idempotent, so an id the script already added is not
            // counted twice. With the limit off, both logged counts stay 0.
            if (permitFlag) {
                logger.info("logId: {}, 当前任务数: {}, 最大并发数: {}, 允许执行任务", logId, memberCount, taskRunTotal);
                setOperation.add(TaskLogId_Key + ":" + logId);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            permitFlag = false;
        }

        return permitFlag;
    }

    /**
     * 任务完成后删除缓存，任务队列
     */
    public static boolean removeTaskFromCache(long logId, TriggerParam triggerParam, Set<Long> updateIdSet) {
        // The three steps run in order, and an exception in one skips the rest and returns false.
        try {
            // 1.从当前时间线程的id保存队列删除待执行任务id
            BoundSetOperations<String, String> setOperation;
            BoundValueOperations<String, String> stringOperation;

            setOperation = stringRedisTemplate.boundSetOps(TaskQueue_Key);
            stringOperation = stringRedisTemplate.boundValueOps(TaskLogId_Key + ":" + logId);

            if (setOperation != null) {
                // Frees a slot, so the script can admit the next id in permitRunTask.
                setOperation.remove(TaskLogId_Key + ":" + logId);
                logger.info("logId: {}, key: {}, 删除缓存任务队列中任务id: {}", logId, TaskQueue_Key, TaskLogId_Key + ":" + logId);
            }

            // 2.删除要任务id保存的开始执行时间
            if (!StringUtils.isEmpty(stringOperation)) {
                if (!StringUtils.isEmpty(stringOperation.get())) {
                    logger.info("logId: {}, 删除缓存任务id保存的开始执行时间: {}", logId, stringOperation.get());

                    // Blanking the time instead of deleting it makes permitRunTask treat the id as
                    // never refused, so its next refusal records a new start time; the blank value
                    // expires after ten minutes.
                    stringOperation.set("");
                    stringOperation.expire(10, TimeUnit.MINUTES);
                }
            }

            // 3.删除运行列表中的任务id，防止业务线程合并任务重复添加到队列中
            if (null != updateIdSet) {
                // Changes the caller's set in place; the long is boxed to Long to match the set's
                // element type.
                updateIdSet.remove(logId);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
        return true;
    }

}
