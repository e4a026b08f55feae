/*
 * Turns each @XxlJob method of the Spring context into a named handler and runs those handlers
 * when the admin asks. Once all singletons exist, afterSingletonsInstantiated fills the handler
 * map, settles the log folder and the public address, and starts a JDK HttpServer whose one
 * context passes POST /run and /log to run and log. It also schedules the registry beat and the
 * log cleanup on a single timer thread. run only looks up the handler and queues runJob, which
 * sets up the run context and log file, executes the handler, and posts the outcome to each admin.
 * destroy stops the timer, deregisters, then stops the server and the pool.
 */
package com.xxl.job.core.executor.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xxl.job.core.biz.ExecutorBiz;
import com.xxl.job.core.biz.model.HandleCallbackParam;
import com.xxl.job.core.biz.model.LogResult;
import com.xxl.job.core.biz.model.RegistryParam;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.biz.model.TriggerParam;
import com.xxl.job.core.context.XxlJobContext;
import com.xxl.job.core.context.XxlJobHelper;
import com.xxl.job.core.enums.RegistryConfig;
import com.xxl.job.core.handler.IJobHandler;
import com.xxl.job.core.handler.annotation.XxlJob;
import com.xxl.job.core.util.DateUtil;
import com.xxl.job.core.util.XxlJobRemotingUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.MethodIntrospector;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.FileSystemUtils;

/**
 * The executor engine: takes the @XxlJob methods of Spring beans as handlers, serves run and log
 * over HTTP on its port, runs each trigger on its own thread with one log file per run, reports the
 * result to the admin's api/callback, registers at api/registry and drops old log folders.
 */
public class XxlJobSpringExecutor implements ExecutorBiz, ApplicationContextAware, SmartInitializingSingleton, DisposableBean {
    private static final Logger logger = LoggerFactory.getLogger(XxlJobSpringExecutor.class);

    /**
     * Static, so all instances in the JVM share one map; registering a second handler under the
     * same name replaces the first.
     */
    private static final Map<String, IJobHandler> jobHandlerRepository = new ConcurrentHashMap<>();

    private String adminAddresses;
    private String accessToken;
    private String appname;
    private String address;
    private String ip;
    /**
     * Used both as the listening port and in the address derived when none is set.
     */
    private int port = 9999;
    private String logPath;
    /**
     * Zero or less turns log cleanup off.
     */
    private int logRetentionDays = 30;

    /**
     * Spring sets this through setApplicationContext before afterSingletonsInstantiated runs, and
     * startup needs it.
     */
    private ApplicationContext applicationContext;
    /**
     * The server, pool and timer are created in afterSingletonsInstantiated; destroy expects that
     * startup to have finished.
     */
    private HttpServer httpServer;
    private ExecutorService threadPool;
    private ScheduledExecutorService timer;

    /**
     * Adds a handler under its name; its init() runs once here.
     */
    public static void registJobHandler(String name, IJobHandler jobHandler) {
        try {
            // An init failure is only logged; the handler is still stored and can still be
            // triggered.
            jobHandler.init();
        } catch (Exception e) {
            logger.error(">>>>>>>>>>> xxl-job handler [{}] init fail.", name, e);
        }
        jobHandlerRepository.put(name, jobHandler);
        logger.info(">>>>>>>>>>> xxl-job register jobhandler success, name:{}", name);
    }

    @Override
    public void afterSingletonsInstantiated() {
        // 1. handlers from the @XxlJob methods of every bean
        for (String beanName : applicationContext.getBeanNamesForType(Object.class, false, true)) {
            // getBeanNamesForType(Object.class, false, true) lists singleton beans only, so
            // methods of prototype-scoped beans are never registered.
            Object bean = applicationContext.getBean(beanName);
            // findMergedAnnotation also finds @XxlJob used as a meta-annotation; selectMethods
            // keeps only the methods whose lookup is non-null, so a bean without any gives an
            // empty map.
            Map<Method, XxlJob> methods = MethodIntrospector.selectMethods(bean.getClass(),
                    (MethodIntrospector.MetadataLookup<XxlJob>) method -> AnnotatedElementUtils.findMergedAnnotation(method, XxlJob.class));
            // Each method is bound to its bean instance under xxlJob.value(); when two methods
            // share a value, the later registration wins.
            methods.forEach((method, xxlJob) -> registJobHandler(xxlJob.value(), new MethodJobHandler(bean, method)));
        }

        // 2. log path, address
        if (logPath == null || logPath.trim().isEmpty()) {
            // For example, where java.io.tmpdir is /tmp, logs go under /tmp/xxl-job/jobhandler.
            logPath = System.getProperty("java.io.tmpdir") + File.separator + "xxl-job" + File.separator + "jobhandler";
        }
        // mkdirs' result is ignored; an existing folder is fine.
        new File(logPath).mkdirs();
        if (address == null || address.trim().isEmpty()) {
            String host = ip;
            if (host == null || host.trim().isEmpty()) {
                try {
                    // getLocalHost can throw UnknownHostException, an IOException, which falls
                    // back to the loopback address below.
                    host = InetAddress.getLocalHost().getHostAddress();
                } catch (IOException e) {
                    host = "127.0.0.1";
                }
            }
            address = "http://" + host + ":" + port + "/";
        }

        // 3. the HTTP server for run and log
        threadPool = Executors.newCachedThreadPool();
        try {
            // A backlog of 0 means the system default. A bind failure is rethrown, so the context
            // fails to start instead of running without a listener.
            httpServer = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("xxl-job executor cannot listen on port " + port, e);
        }
        // The root context receives every path; handle matches "/run" and "/log" exactly.
        httpServer.createContext("/", this::handle);
        httpServer.setExecutor(threadPool);
        httpServer.start();
        logger.info(">>>>>>>>>>> xxl-job executor started on port {}, address {}", port, address);

        // 4. registration beat and log cleaning
        timer = Executors.newSingleThreadScheduledExecutor();
        // The first beat goes out at once, then every BEAT_TIMEOUT (30) seconds after the previous
        // one ends. A slow admin therefore pushes the next beat back, and DEAD_TIMEOUT allows
        // three beats.
        if (!isBlank(appname) && !isBlank(adminAddresses)) {
            timer.scheduleWithFixedDelay(() -> registry("api/registry"), 0, RegistryConfig.BEAT_TIMEOUT, TimeUnit.SECONDS);
        }
        if (logRetentionDays > 0) {
            // Cleanup runs once at startup and then a day after each run ends. It shares the
            // single timer thread with the beat, so the two never overlap.
            timer.scheduleWithFixedDelay(this::cleanLogs, 0, 1, TimeUnit.DAYS);
        }
    }

    @Override
    public void destroy() {
        // The timer is stopped first, so no beat can re-register after the removal below;
        // shutdownNow also interrupts a task in progress.
        timer.shutdownNow();
        if (!isBlank(appname) && !isBlank(adminAddresses)) {
            // Sent once to each admin; a failure is logged by registry and not retried.
            registry("api/registryRemove");
        }
        // stop(0) closes the server without waiting for open exchanges, and shutdownNow interrupts
        // the pool threads, including running jobs.
        httpServer.stop(0);
        threadPool.shutdownNow();
        logger.info(">>>>>>>>>>> xxl-job executor stopped.");
    }

    /**
     * One request: POST /run or /log, JSON in and a ReturnT as JSON out.
     */
    private void handle(HttpExchange exchange) throws IOException {
        // Every outcome is answered with HTTP 200; success or failure is carried only in the
        // ReturnT code.
        ReturnT<?> result;
        try {
            // The body is read and its stream closed before any check, so rejected requests are
            // drained too.
            String body = XxlJobRemotingUtil.read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String token = exchange.getRequestHeaders().getFirst(XxlJobRemotingUtil.XXL_JOB_ACCESS_TOKEN);
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                result = new ReturnT<String>(ReturnT.FAIL_CODE, "invalid request, HttpMethod not support.");
            } else if (!isBlank(accessToken) && !accessToken.equals(token)) {
                result = new ReturnT<String>(ReturnT.FAIL_CODE, "The access token is wrong.");
            } else if ("/run".equals(path)) {
                // A body that does not parse, or parses to null, ends in the catch below and is
                // answered as a FAIL.
                result = run(JSON.parseObject(body, TriggerParam.class));
            } else if ("/log".equals(path)) {
                JSONObject param = JSON.parseObject(body);
                result = log(param.getLongValue("logDateTim"), param.getIntValue("logId"), param.getIntValue("fromLineNum"));
            } else {
                result = new ReturnT<String>(ReturnT.FAIL_CODE, "invalid request, uri-mapping(" + path + ") not found.");
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            result = new ReturnT<String>(ReturnT.FAIL_CODE, "request error: " + e.getMessage());
        }
        byte[] answer = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        // The length is known in advance, so the response goes out with a fixed Content-Length.
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * Refuses an unknown handler at once, otherwise answers success and runs the handler on its own
     * thread.
     */
    @Override
    public ReturnT<String> run(TriggerParam triggerParam) {
        // The handler name must match a registered name exactly.
        IJobHandler jobHandler = jobHandlerRepository.get(triggerParam.getExecutorHandler());
        if (jobHandler == null) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, "job handler [" + triggerParam.getExecutorHandler() + "] not found.");
        }
        // The SUCCESS returned here means only that the run was queued; the real outcome reaches
        // the admin later through the api/callback post in runJob.
        threadPool.execute(() -> runJob(jobHandler, triggerParam));
        return ReturnT.SUCCESS;
    }

    private void runJob(IJobHandler jobHandler, TriggerParam triggerParam) {
        // The file is logPath/<yyyy-MM-dd of logDateTime in the JVM time zone>/<logId>.log, for
        // example ".../<date>/42.log" for log id 42.
        String logFileName = logFileName(triggerParam.getLogDateTime(), triggerParam.getLogId());
        new File(logFileName).getParentFile().mkdirs();
        // The context carries the log file name, so XxlJobHelper.log calls made by the handler
        // write into this file.
        XxlJobContext context = new XxlJobContext(triggerParam.getJobId(), triggerParam.getExecutorParams(), logFileName,
                triggerParam.getBroadcastIndex(), triggerParam.getBroadcastTotal());
        // Installed before the start line, so that line already lands in the run's file.
        XxlJobContext.setXxlJobContext(context);
        try {
            XxlJobHelper.log("----------- xxl-job job execute start ----------- Param: {}", triggerParam.getExecutorParams());
            jobHandler.execute();
        } catch (Throwable e) {
            XxlJobHelper.log(e);
            XxlJobHelper.handleFail(e.getMessage());
        }
        // Written while the context is still set, so the result line goes into the same file.
        XxlJobHelper.log("----------- xxl-job job execute end ----------- Result: handleCode={}, handleMsg={}",
                context.getHandleCode(), context.getHandleMsg());
        // Cleared once the handler is done; any XxlJobHelper call after this point finds no run.
        XxlJobContext.setXxlJobContext(null);

        // With no admins, the outcome is left only in the log file.
        if (isBlank(adminAddresses)) {
            return;
        }
        List<HandleCallbackParam> callback = Collections.singletonList(new HandleCallbackParam(triggerParam.getLogId(),
                triggerParam.getLogDateTime(), context.getHandleCode(), context.getHandleMsg()));
        // Every listed admin receives the callback; there is no stop after the first success, and
        // each post waits at most 3 seconds for its answer.
        for (String admin : adminAddresses.split(",")) {
            ReturnT<String> result = XxlJobRemotingUtil.postBody(adminUrl(admin, "api/callback"), accessToken, 3, callback,
                    new TypeReference<ReturnT<String>>() {
                    });
            logger.info(">>>>>>>>>>> xxl-job callback logId {} to {}: {}", triggerParam.getLogId(), admin, result);
        }
    }

    /**
     * The lines of a run's log file from fromLineNum (1-based) on; toLineNum is the last line read.
     */
    @Override
    public ReturnT<LogResult> log(long logDateTim, int logId, int fromLineNum) {
        File logFile = new File(logFileName(logDateTim, logId));
        if (!logFile.exists()) {
            return new ReturnT<LogResult>(new LogResult(fromLineNum, 0, "readLog fail, logFile not exists", true));
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return new ReturnT<LogResult>(ReturnT.FAIL_CODE, "readLog fail: " + e.getMessage());
        }
        // A fromLineNum of 0 or less is read as 1.
        int start = Math.max(fromLineNum, 1);
        StringBuilder content = new StringBuilder();
        for (int i = start; i <= lines.size(); i++) {
            content.append(lines.get(i - 1)).append("\n");
        }
        // With 5 lines, fromLineNum 3 gives toLineNum 5, and fromLineNum 9 gives toLineNum 8 with
        // empty content.
        return new ReturnT<LogResult>(new LogResult(fromLineNum, Math.max(start - 1, lines.size()), content.toString(), false));
    }

    private String logFileName(long logDateTime, long logId) {
        // runJob and log both build the path here, so a read finds the file a run wrote for the
        // same logDateTime and logId.
        return logPath + File.separator + DateUtil.formatDate(new Date(logDateTime)) + File.separator + logId + ".log";
    }

    private void registry(String uri) {
        // The same body serves both registration and removal; only the uri differs.
        RegistryParam registryParam = new RegistryParam(RegistryConfig.RegistType.EXECUTOR.name(), appname, address);
        for (String admin : adminAddresses.split(",")) {
            ReturnT<String> result = XxlJobRemotingUtil.postBody(adminUrl(admin, uri), accessToken, 3, registryParam,
                    new TypeReference<ReturnT<String>>() {
                    });
            // A failure is only logged, and the loop goes on to the next admin; for registration,
            // the next beat tries again.
            if (result.getCode() != ReturnT.SUCCESS_CODE) {
                logger.info(">>>>>>>>>>> xxl-job {} fail at {}: {}", uri, admin, result.getMsg());
            }
        }
    }

    /**
     * Drops the date folders under logPath older than logRetentionDays.
     */
    private void cleanLogs() {
        // listFiles returns null when logPath is missing or unreadable, and then nothing is
        // cleaned.
        File[] folders = new File(logPath).listFiles(File::isDirectory);
        if (folders == null) {
            return;
        }
        // 24L makes the product a long; 30 days is 2,592,000,000 ms, more than an int can hold.
        long oldest = System.currentTimeMillis() - logRetentionDays * 24L * 60 * 60 * 1000;
        for (File folder : folders) {
            // A folder named yyyy-MM-dd counts as midnight of that day. With 30 days of retention,
            // a folder from 31 days ago is deleted and yesterday's is kept; names that do not
            // parse give null and are left alone.
            Date date = DateUtil.parseDateTime(folder.getName() + " 00:00:00");
            if (date != null && date.getTime() < oldest) {
                FileSystemUtils.deleteRecursively(folder);
            }
        }
    }

    private static String adminUrl(String admin, String uri) {
        String url = admin.trim();
        // The address is trimmed, so spaces after commas in adminAddresses are harmless; "<addr>"
        // and "<addr>/" both become "<addr>/api/callback".
        return (url.endsWith("/") ? url : url + "/") + uri;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void setAdminAddresses(String adminAddresses) {
        this.adminAddresses = adminAddresses;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public int getLogRetentionDays() {
        return logRetentionDays;
    }

    public void setLogRetentionDays(int logRetentionDays) {
        this.logRetentionDays = logRetentionDays;
    }

    /**
     * An @XxlJob method as a handler: it gets the job parameter if it takes one, and a returned
     * ReturnT other than 200 fails the run with its message.
     */
    private static class MethodJobHandler extends IJobHandler {
        /**
         * The bean instance the method is invoked on.
         */
        private final Object target;
        private final Method method;

        MethodJobHandler(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        @Override
        public void execute() throws Exception {
            Object result;
            try {
                // A one-parameter method receives the job parameter, which may be null; a method
                // with any other count is invoked with no arguments.
                result = method.getParameterCount() == 1
                        ? method.invoke(target, XxlJobHelper.getJobParam())
                        : method.invoke(target);
            } catch (InvocationTargetException e) {
                // The handler's own exception is unwrapped, so the run log and handle message show
                // it. A cause that is not an Exception, such as an Error, stays wrapped.
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
            // A void method, or a result that is not a ReturnT, leaves the handle code as the
            // handler set it.
            if (result instanceof ReturnT && ((ReturnT<?>) result).getCode() != ReturnT.SUCCESS_CODE) {
                XxlJobHelper.handleFail(((ReturnT<?>) result).getMsg());
            }
        }
    }
}
