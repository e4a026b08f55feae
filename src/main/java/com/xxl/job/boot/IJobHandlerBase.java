/*
 * Wraps an XXL-Job handler so subclasses supply only a description, a parameter example, a cron
 * suggestion and the task body. execute reads the job parameter, logs before the run, calls
 * onExecute, then logs completion, or logs the exception and rethrows it. On success it maps the
 * returned code to the scheduler's success or failure result. init and destroy forward to
 * overridable hooks that only log by default.
 */
package com.xxl.job.boot;

import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.context.XxlJobHelper;
import com.xxl.job.core.handler.IJobHandler;

/**
 * jobExecutor/jobHandler 抽象基类封装
 */
public abstract class IJobHandlerBase extends IJobHandler {

    /**
     * 获取 job handler 描述, 建议返回类全名 + 项目用途说明, 便于后期溯源
     */
    public abstract String jobDescribe(String jobParam);

    /**
     * 获取 job handler 参数示例
     */
    public abstract String jobParamExample();

    /**
     * 获取 job handler 执行周期建议
     */
    public abstract String jobCronSuggestion();

    /**
     * 处理执行相关
     *
     * @param jobParam 执行参数
     * @return 返回信息
     */
    public abstract ReturnT<String> onExecute(String jobParam) throws Exception;

    /**
     * 初始化配置
     */
    protected void onInit() {
        // No job parameter exists at init time, so jobDescribe is called with null and
        // implementations must accept null.
        XxlJobHelper.log("【{}】JobHandler 初始化.", this.jobDescribe(null));
    }

    /**
     * 销毁配置
     */
    protected void onDestroy() {
        XxlJobHelper.log("【{}】JobHandler 已销毁.", this.jobDescribe(null));
    }

    /**
     * 录入执行前相关信息
     *
     * @param jobParam 执行参数
     */
    protected void executeBeforeDone(String jobParam) {
        // The cron suggestion is logged on every run; nothing in this class checks it against the
        // actual schedule.
        XxlJobHelper.log("【{}】JobHandler 建议调度周期: {}", this.jobDescribe(jobParam), this.jobCronSuggestion());
        XxlJobHelper.log("【{}】JobHandler 准备开始执行: {}", this.jobDescribe(jobParam), jobParam);
    }

    /**
     * 录入执行后置相关信息
     *
     * @param jobParam 执行参数
     */
    protected void executeAfterDone(String jobParam) {
        XxlJobHelper.log("【{}】JobHandler 执行结束.", this.jobDescribe(jobParam));
    }

    /**
     * 录入执行异常相关信息
     *
     * @param jobParam 执行参数
     */
    protected void executeException(String jobParam, Exception ex) {
        XxlJobHelper.log("【{}】JobHandler 执行异常: {}", this.jobDescribe(jobParam), ex.getMessage());
    }

    @Override
    public void execute() throws Exception {
        // 1. 获取执行参数用于执行和日志记录
        String jobParam = XxlJobHelper.getJobParam();
        // 2. 执行前记录对应参数
        this.executeBeforeDone(jobParam);

        ReturnT<String> resp = null;
        // 3. 执行结束及异常捕获
        try {
            // 3.1: 主体
            resp = this.onExecute(jobParam);
            // 3.2：任务执行结束相关
            this.executeAfterDone(jobParam);
        } catch (Exception ex) {
            // 3.3：任务执行过程相关异常, 处理原则上抛出异常告知xxl_job进行相关调度策略
            this.executeException(jobParam, ex);
            // Rethrowing lets the scheduler apply its own failure handling; executeAfterDone is
            // skipped because the exception leaves the try before it runs.
            throw ex;
        }

        // 4. 处理返回结果
        String responseMsg = resp.toString();
        XxlJobHelper.log(responseMsg);
        // Any code other than SUCCESS_CODE is reported as a failure, with the result's message as
        // the reason.
        if (resp.getCode() == ReturnT.SUCCESS_CODE) {
            XxlJobHelper.handleSuccess();
        } else {
            XxlJobHelper.handleFail(resp.getMsg());
        }
    }

    /**
     * 初始化操作
     */
    @Override
    public void init() {
        // Subclasses override onInit rather than init, so the base logging stays unless onInit is
        // replaced.
        this.onInit();
    }

    /**
     * 销毁操作
     */
    @Override
    public void destroy() {
        this.onDestroy();
    }
}
