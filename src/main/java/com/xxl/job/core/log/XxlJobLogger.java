/*
 * Writes job log lines to the SchedulerX log collector, tagged with the app group id and unique id
 * of the job context that the container pool returns. One overload formats an SLF4J-style message
 * with arguments, and the other records a throwable. Any exception raised while doing so is caught
 * and written to the worker's own logger, so it does not reach the job code.
 */
package com.xxl.job.core.log;

import com.alibaba.schedulerx.common.util.ExceptionUtil;
import com.alibaba.schedulerx.shade.org.slf4j.helpers.FormattingTuple;
import com.alibaba.schedulerx.shade.org.slf4j.helpers.MessageFormatter;
import com.alibaba.schedulerx.worker.container.ContainerFactory;
import com.alibaba.schedulerx.worker.domain.JobContext;
import com.alibaba.schedulerx.worker.log.LogFactory;
import com.alibaba.schedulerx.worker.log.Logger;
import com.alibaba.schedulerx.worker.logcollector.LogCollector;
import com.alibaba.schedulerx.worker.logcollector.LogCollectorFactory;

public class XxlJobLogger {
    private static final Logger LOGGER = LogFactory.getLogger(XxlJobLogger.class);

    /**
     * A single collector is obtained at class load and shared by both overloads.
     */
    private static LogCollector logCollector = LogCollectorFactory.get();

    /**
     * log handler
     * @param appendLog
     */
    public static void log(String appendLog, Object... args ) {
        try {
            JobContext jobContext = ContainerFactory.getContainerPool().getContext();

            // Each "{}" is replaced by the next argument in order, so log("sum {}", 3) collects
            // "sum 3".
            FormattingTuple ft = MessageFormatter.arrayFormat(appendLog, args);
            String formatMessage = ft.getMessage();

            logCollector.collect(jobContext.getAppGroupId(), jobContext.getUniqueId(), formatMessage);

        } catch (Exception e) {
            LOGGER.error("", e);
        }
    }

    /**
     * log exception
     *
     * @param e
     */
    public static void log(Throwable e) {
        try {
            JobContext jobContext = ContainerFactory.getContainerPool().getContext();

            // The throwable is passed along with its extracted message so the collector receives
            // both.
            logCollector.collect(jobContext.getAppGroupId(), jobContext.getUniqueId(),
                    ExceptionUtil.getMessage(e), e);

        } catch (Exception ex) {
            LOGGER.error("", ex);
        }
    }

}
