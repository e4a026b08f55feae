/*
 * A serializable result report that can be built all at once through the four-argument
 * constructor, or field by field through the no-argument constructor and setters. handleCode and
 * handleMsg hold the run's outcome, and logId and logDateTim identify the log it belongs to.
 */
package com.xxl.job.core.biz.model;

import java.io.Serializable;

/**
 * What an executor reports to the admin's api/callback when a run ends.
 */
public class HandleCallbackParam implements Serializable {
    /**
     * A fixed serialVersionUID lets Java serialization accept instances across builds of this
     * class, as long as field changes stay compatible.
     */
    private static final long serialVersionUID = 42L;

    private long logId;
    private long logDateTim;
    private int handleCode;
    private String handleMsg;

    public HandleCallbackParam() {
    }

    public HandleCallbackParam(long logId, long logDateTim, int handleCode, String handleMsg) {
        this.logId = logId;
        this.logDateTim = logDateTim;
        this.handleCode = handleCode;
        this.handleMsg = handleMsg;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public long getLogDateTim() {
        return logDateTim;
    }

    public void setLogDateTim(long logDateTim) {
        this.logDateTim = logDateTim;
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
}
