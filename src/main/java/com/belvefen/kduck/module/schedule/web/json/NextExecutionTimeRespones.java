/*
 * Holds one execution time as text; it is set once by the constructor and can only be read back
 * through the getter.
 */
package com.belvefen.kduck.module.schedule.web.json;

/**
 * 一个下次执行时间（yyyy-MM-dd HH:mm:ss）。
 */
public class NextExecutionTimeRespones {

    private String executionTime;

    public NextExecutionTimeRespones(String executionTime) {
        this.executionTime = executionTime;
    }

    public String getExecutionTime() {
        return executionTime;
    }
}
