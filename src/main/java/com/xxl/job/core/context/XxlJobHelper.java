/*
 * Lets a job handler read the job id and parameter of the current run and report into that run.
 * Every method starts from the context that XxlJobSpringExecutor.runJob installs before it calls
 * the handler and clears afterwards. log and log(Throwable) build one prefixed line and append it
 * to that run's log file. handleSuccess and handleFail set the code and message that the executor
 * later posts in its callback. Outside a run, the getters give -1 or null, lines go to the SLF4J
 * logger instead, and the boolean methods return false.
 */
package com.xxl.job.core.context;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

import com.xxl.job.core.util.DateUtil;

/**
 * What a handler reads of its run and how it writes the run's log and result.
 */
public class XxlJobHelper {
    /**
     * Receives the lines written when no run log file is set, and the errors from failed file
     * writes.
     */
    private static Logger logger = LoggerFactory.getLogger("xxl-job logger");

    public static long getJobId() {
        XxlJobContext xxlJobContext = XxlJobContext.getXxlJobContext();
        // -1 stands for "no run"; otherwise this is the job id the trigger carried.
        return xxlJobContext != null ? xxlJobContext.getJobId() : -1;
    }

    public static String getJobParam() {
        XxlJobContext xxlJobContext = XxlJobContext.getXxlJobContext();
        return xxlJobContext != null ? xxlJobContext.getJobParam() : null;
    }

    /**
     * Appends one line to the run's log file, with "{}" filled from args in order; false when no
     * run is in force.
     */
    public static boolean log(String appendLogPattern, Object... appendLogArguments) {
        String appendLog = MessageFormatter.arrayFormat(appendLogPattern, appendLogArguments).getMessage();
        // Frame 0 is this method, so frame 1 is the code that called log. That caller's class,
        // method and line go into the prefix. Each public overload takes its own frame 1 so the
        // prefix names the handler rather than logDetail.
        StackTraceElement callInfo = new Throwable().getStackTrace()[1];
        return logDetail(callInfo, appendLog);
    }

    public static boolean log(Throwable e) {
        StringWriter stringWriter = new StringWriter();
        // printStackTrace writes the whole trace, causes included, so one call appends an entry
        // that spans many lines.
        e.printStackTrace(new PrintWriter(stringWriter));
        StackTraceElement callInfo = new Throwable().getStackTrace()[1];
        return logDetail(callInfo, stringWriter.toString());
    }

    private static boolean logDetail(StackTraceElement callInfo, String appendLog) {
        XxlJobContext xxlJobContext = XxlJobContext.getXxlJobContext();
        // The line has the shape "<yyyy-MM-dd HH:mm:ss> [pkg.Cls#method]-[lineNo]-[threadName]
        // text"; a null text leaves only the prefix.
        String formatAppendLog = DateUtil.formatDateTime(new Date()) + " [" + callInfo.getClassName() + "#"
                + callInfo.getMethodName() + "]-[" + callInfo.getLineNumber() + "]-[" + Thread.currentThread().getName()
                + "] " + (appendLog != null ? appendLog : "");
        if (xxlJobContext == null || xxlJobContext.getJobLogFileName() == null) {
            logger.info(">>>>>>>>>>> {}", formatAppendLog);
            return false;
        }
        // Locking on the class serialises every file append made through here in the JVM, so two
        // lines never interleave. The file is opened in append mode, created if it is missing, and
        // closed after each line.
        synchronized (XxlJobHelper.class) {
            try (OutputStream out = new FileOutputStream(xxlJobContext.getJobLogFileName(), true)) {
                // Each entry ends with "\r\n"; when the executor's log method reads the file back
                // line by line, a stack trace becomes several lines.
                out.write((formatAppendLog + "\r\n").getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return false;
            }
        }
    }

    public static boolean handleSuccess() {
        return handleResult(XxlJobContext.HANDLE_CODE_SUCCESS, null);
    }

    public static boolean handleFail(String handleMsg) {
        return handleResult(XxlJobContext.HANDLE_CODE_FAIL, handleMsg);
    }

    /**
     * The code is always replaced, but a null message keeps whatever message the context already
     * holds. handleSuccess therefore leaves an earlier failure message in place.
     */
    private static boolean handleResult(int handleCode, String handleMsg) {
        XxlJobContext xxlJobContext = XxlJobContext.getXxlJobContext();
        if (xxlJobContext == null) {
            return false;
        }
        xxlJobContext.setHandleCode(handleCode);
        if (handleMsg != null) {
            xxlJobContext.setHandleMsg(handleMsg);
        }
        return true;
    }
}
