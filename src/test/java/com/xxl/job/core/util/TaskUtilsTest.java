package com.xxl.job.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.LongStream;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * TaskUtils against the Redis on 127.0.0.1, and ThreadIdUtils.
 */
class TaskUtilsTest {
    final long a = System.nanoTime(), b = a + 1;
    final String keyB = "xxljob:taskLogId:" + b;
    /**
     * Sixteen ids after b, one for each pool thread of the race below.
     */
    final List<Long> racers = LongStream.range(b + 1, b + 17).boxed().collect(Collectors.toList());

    @Test
    void gatesTasksByTheLimit() throws Exception {
        LettuceConnectionFactory factory = new LettuceConnectionFactory("127.0.0.1", 6379);
        factory.afterPropertiesSet();
        StringRedisTemplate redis = new StringRedisTemplate(factory);
        try {
            // With no template, permitRunTask and removeTaskFromCache both answer false.
            TaskUtils.init(null);
            assertFalse(TaskUtils.permitRunTask(a));
            assertFalse(TaskUtils.removeTaskFromCache(a, null, null));

            TaskUtils.init(redis);
            // With the flag absent, a is admitted and its key is added to the queue set.
            redis.delete("xxljob:taskQueueFlag");
            assertTrue(TaskUtils.permitRunTask(a));
            assertTrue(redis.opsForSet().isMember("xxljob:taskQueue", "xxljob:taskLogId:" + a));

            redis.opsForValue().set("xxljob:taskQueueFlag", "true");
            redis.opsForValue().set("xxljob:taskRunTotal", "1");
            // The flag is on and the limit of 1 is already taken by a, so b is refused, yet its
            // key is still written with a value and an expiry of 1200 s.
            assertFalse(TaskUtils.permitRunTask(b));
            long ttl = redis.getExpire(keyB);
            // The range 1190 to 1200 allows up to ten seconds between the write and this read.
            assertTrue(ttl > 1190 && ttl <= 1200 && redis.opsForValue().get(keyB) != null);
            String earlier = DateUtil.formatDateTime(new Date(System.currentTimeMillis() - 300000));
            // A timestamp 300 s old is refused again, and the stored value is left as it was.
            redis.opsForValue().set(keyB, earlier);
            assertFalse(TaskUtils.permitRunTask(b));
            assertEquals(earlier, redis.opsForValue().get(keyB));

            // A timestamp 601 s old gets b admitted even though the limit is full.
            redis.opsForValue().set(keyB, DateUtil.formatDateTime(new Date(System.currentTimeMillis() - 601000)));
            assertTrue(TaskUtils.permitRunTask(b));

            Set<Long> ids = new HashSet<>(Arrays.asList(b, 5L));
            // Removal takes b out of the queue set, sets its key to "" and drops b from the given
            // id set, leaving only 5.
            assertTrue(TaskUtils.removeTaskFromCache(b, null, ids));
            assertFalse(redis.opsForSet().isMember("xxljob:taskQueue", "xxljob:taskLogId:" + b));
            assertEquals("", redis.opsForValue().get(keyB));
            assertEquals(Collections.singleton(5L), ids);

            // The limit is set to the queue's current size + 2, so the 16 threads racing at once
            // must admit exactly two.
            redis.opsForValue().set("xxljob:taskRunTotal", String.valueOf(redis.opsForSet().size("xxljob:taskQueue") + 2));
            ExecutorService pool = Executors.newFixedThreadPool(16);
            List<Future<Boolean>> admitted = pool.invokeAll(racers.stream().map(id -> (Callable<Boolean>) () -> TaskUtils.permitRunTask(id)).collect(Collectors.toList()));
            pool.shutdown();
            long count = 0;
            for (Future<Boolean> f : admitted) count += f.get() ? 1 : 0;
            assertEquals(2, count);
        } finally {
            // Runs even when an assertion fails, so no gate state is left in Redis.
            redis.delete(Arrays.asList("xxljob:taskQueueFlag", "xxljob:taskRunTotal", keyB, "xxljob:taskLogId:" + a));
            redis.opsForSet().remove("xxljob:taskQueue", "xxljob:taskLogId:" + a, keyB);
            for (long id : racers) {
                redis.delete("xxljob:taskLogId:" + id);
                redis.opsForSet().remove("xxljob:taskQueue", "xxljob:taskLogId:" + id);
            }
            factory.destroy();
        }
    }

    @Test
    void stopsEachRegisteredThreadOnce() {
        ThreadIdUtils.setThreadId("test-" + a);
        assertFalse(ThreadIdUtils.isStopJob("{\"jobThreadId\":\"test-" + b + "\"}"));
        // Only a matching jobThreadId stops, and only once: the next identical call answers false.
        assertTrue(ThreadIdUtils.isStopJob("{\"jobThreadId\":\"test-" + a + "\"}"));
        assertFalse(ThreadIdUtils.isStopJob("{\"jobThreadId\":\"test-" + a + "\"}"));
        ThreadIdUtils.setThreadId("test-" + b);
        // The id must sit in an object's jobThreadId field; an array holding it, or malformed
        // JSON, answers false without throwing.
        assertFalse(ThreadIdUtils.isStopJob("[\"test-" + b + "\"]"));
        assertFalse(ThreadIdUtils.isStopJob("{bad"));
    }
}
