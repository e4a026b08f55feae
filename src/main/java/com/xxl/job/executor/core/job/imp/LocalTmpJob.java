/*
 * Spring service whose handler, registered with XXL-JOB as localTmpHandler, ignores jobParam,
 * prints one line and always returns success; init and destroy do nothing.
 */
package com.xxl.job.executor.core.job.imp;

import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.handler.annotation.XxlJob;
import com.xxl.job.executor.core.job.BaseJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 将这个类声明成本地bean
 */
@Service
public class LocalTmpJob implements BaseJob<String> {
    private static Logger logger = LoggerFactory.getLogger(LocalTmpJob.class);

    @Override
    @XxlJob("localTmpHandler")
    public ReturnT<String> handler(String jobParam) {
        // This goes to the process's standard output rather than through XxlJobLogger, so it is
        // not written to the job log.
        System.out.println("这是一个测试job");
        return ReturnT.SUCCESS;
    }

    @Override
    public void init() {
        // do nothing
    }

    @Override
    public void destroy() {
        // do nothing
    }
}
