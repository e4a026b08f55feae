package com.xxl.job.core.handler;

/**
 * A job handler run by the executor; XxlJobHelper reads and reports the run in force.
 */
public abstract class IJobHandler {

    public abstract void execute() throws Exception;

    public void init() throws Exception {
        // do something
    }

    public void destroy() throws Exception {
        // do something
    }
}
