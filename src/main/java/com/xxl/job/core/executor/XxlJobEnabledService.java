/*
 * Declares one boolean query that callers use to check an enabled flag.
 */
package com.xxl.job.core.executor;

public interface XxlJobEnabledService {
    public boolean isXxlEnabled();
}
