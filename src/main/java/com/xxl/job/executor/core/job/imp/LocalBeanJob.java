/*
 * Spring service whose handler is registered with XXL-JOB as localBeanHandler; it writes five
 * beats to the job log two seconds apart and then reports success, while init and destroy do
 * nothing.
 */
package com.xxl.job.executor.core.job.imp;

import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.handler.annotation.XxlJob;
import com.xxl.job.core.log.XxlJobLogger;
import com.xxl.job.executor.core.job.BaseJob;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 将这个类声明成本地bean
 */
@Service
public class LocalBeanJob implements BaseJob<String> {
    private static Logger logger = LoggerFactory.getLogger(LocalBeanJob.class);

    @Override
    @XxlJob("localBeanHandler")
    public ReturnT<String> handler(String jobParam) {
        XxlJobLogger.log("XXL-JOB, this is a LocalBean");
        try{
            for(int i =0;i<5;i++){
                XxlJobLogger.log("beat at:" + i);
                // Five two-second sleeps make one run last about ten seconds.
                TimeUnit.SECONDS.sleep(2);
            }
        }catch (Exception e){
            // Any exception, such as an interrupt during sleep, skips the remaining beats and
            // reports failure.
            return ReturnT.FAIL;
        }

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
