/*
 * Job contract: init prepares resources, handler runs with a string parameter and returns ReturnT,
 * destroy releases them.
 */
package com.xxl.job.executor.core.job;

import com.xxl.job.core.biz.model.ReturnT;

public interface BaseJob<T> {

    /**
     * 实现具体的执行逻辑
     */
    public ReturnT<T> handler(String jobParam);
    /**
     * job job 执行前的预行动资源初始化
     */
    public void init();

    /**
     * 用于destory调用 用于释放job执行占用资源
     */
    public void destroy();
}
