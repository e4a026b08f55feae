/*
 * Per-run state with a fixed identity and a mutable result. The five constructor values never
 * change, while handleCode and handleMsg can be changed through their setters. The holder is an
 * InheritableThreadLocal, so a thread created after setXxlJobContext gets the same context object,
 * and a result set on either thread is seen by both.
 */
package com.xxl.job.core.context;

/**
 * The run in force on this thread (and the threads it starts): its job, parameter, log file,
 * shard and the result the handler reports.
 */
public class XxlJobContext {

    public static final int HANDLE_CODE_SUCCESS = 200;
    public static final int HANDLE_CODE_FAIL = 500;

    private final long jobId;
    private final String jobParam;
    private final String jobLogFileName;
    private final int shardIndex;
    private final int shardTotal;

    private int handleCode;
    private String handleMsg;

    public XxlJobContext(long jobId, String jobParam, String jobLogFileName, int shardIndex, int shardTotal) {
        this.jobId = jobId;
        this.jobParam = jobParam;
        this.jobLogFileName = jobLogFileName;
        this.shardIndex = shardIndex;
        this.shardTotal = shardTotal;
        // a run counts as a success unless the handler says otherwise
        this.handleCode = HANDLE_CODE_SUCCESS;
    }

    public long getJobId() {
        return jobId;
    }

    public String getJobParam() {
        return jobParam;
    }

    public String getJobLogFileName() {
        return jobLogFileName;
    }

    public int getShardIndex() {
        return shardIndex;
    }

    public int getShardTotal() {
        return shardTotal;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public void setHandleCode(int handleCode) {
        this.handleCode = handleCode;
    }

    public String getHandleMsg() {
        return handleMsg;
    }

    public void setHandleMsg(String handleMsg) {
        this.handleMsg = handleMsg;
    }

    /**
     * Threads created after a set inherit the reference; threads that already exist, such as pool
     * threads, do not. getXxlJobContext returns null on a thread that has none.
     */
    private static final InheritableThreadLocal<XxlJobContext> contextHolder = new InheritableThreadLocal<XxlJobContext>();

    /**
     * Replaces only this thread's context; threads it started earlier keep the object they
     * inherited.
     */
    public static void setXxlJobContext(XxlJobContext xxlJobContext) {
        contextHolder.set(xxlJobContext);
    }

    public static XxlJobContext getXxlJobContext() {
        return contextHolder.get();
    }
}
