package com.xxl.job.core.biz;

import com.xxl.job.core.biz.model.LogResult;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.biz.model.TriggerParam;

/**
 * What an executor serves to the admin.
 */
public interface ExecutorBiz {

    ReturnT<String> run(TriggerParam triggerParam);

    ReturnT<LogResult> log(long logDateTim, int logId, int fromLineNum);
}
