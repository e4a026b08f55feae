/*
 * Holds three counts for success, failure and in-progress, each set by its own setter. Nothing
 * here derives one count from another or checks them, and a count left unset stays null.
 */
package com.belvefen.kduck.module.schedule.web.json;

/**
 * 成功、失败、进行中的总次数。
 */
public class SucceedStatisData {

    private Integer successRatio;
    private Integer failRatio;
    private Integer progressRatio;

    public Integer getSuccessRatio() {
        return successRatio;
    }

    public void setSuccessRatio(Integer successRatio) {
        this.successRatio = successRatio;
    }

    public Integer getFailRatio() {
        return failRatio;
    }

    public void setFailRatio(Integer failRatio) {
        this.failRatio = failRatio;
    }

    public Integer getProgressRatio() {
        return progressRatio;
    }

    public void setProgressRatio(Integer progressRatio) {
        this.progressRatio = progressRatio;
    }
}
