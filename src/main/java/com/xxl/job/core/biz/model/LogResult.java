/*
 * A serializable slice of a run's log with its line range, text and an end flag. Because the
 * accessors are isEnd() and setEnd(), bean naming calls the flag's property end, not isEnd.
 */
package com.xxl.job.core.biz.model;

import java.io.Serializable;

/**
 * A slice of a run's log file: lines fromLineNum to toLineNum.
 */
public class LogResult implements Serializable {
    private static final long serialVersionUID = 42L;

    private int fromLineNum;
    private int toLineNum;
    private String logContent;
    private boolean isEnd;

    public LogResult() {
    }

    /**
     * Sets all four fields at once; the no-argument constructor and setters serve deserializers.
     */
    public LogResult(int fromLineNum, int toLineNum, String logContent, boolean isEnd) {
        this.fromLineNum = fromLineNum;
        this.toLineNum = toLineNum;
        this.logContent = logContent;
        this.isEnd = isEnd;
    }

    public int getFromLineNum() {
        return fromLineNum;
    }

    public void setFromLineNum(int fromLineNum) {
        this.fromLineNum = fromLineNum;
    }

    public int getToLineNum() {
        return toLineNum;
    }

    public void setToLineNum(int toLineNum) {
        this.toLineNum = toLineNum;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }
}
