/*
 * Declares the operations behind the scheduling web layer: run statistics; listing, inspecting,
 * adding, updating, deleting and manually running jobs; and listing and archiving their execution
 * logs. Callers pass plain query values or request models and get response objects back, and the
 * paged listings take a Page after the filters. Every method declares JsonException, so a failure
 * reaches the caller as that exception rather than as a result.
 */
package com.belvefen.kduck.module.schedule.web;

import com.belvefen.kduck.module.schedule.web.json.AddTaskRespones;
import com.belvefen.kduck.module.schedule.web.json.DeleteTaskManageRespones;
import com.belvefen.kduck.module.schedule.web.json.ExecuteTaskRespones;
import com.belvefen.kduck.module.schedule.web.json.GetChildScheduleRespones;
import com.belvefen.kduck.module.schedule.web.json.GetRunStatisticsRespones;
import com.belvefen.kduck.module.schedule.web.json.GetScheduleDetailRespones;
import com.belvefen.kduck.module.schedule.web.json.GetTaskManageListRespones;
import com.belvefen.kduck.module.schedule.web.json.NextExecutionTimeRespones;
import com.belvefen.kduck.module.schedule.web.json.ScheduleArchiveRespones;
import com.belvefen.kduck.module.schedule.web.json.ScheduleExecuteRespones;
import com.belvefen.kduck.module.schedule.web.json.ScheduleListRespones;
import com.belvefen.kduck.module.schedule.web.json.UpdateTaskRespones;
import com.belvefen.kduck.module.schedule.web.json.UpdateTaskStatusRespones;
import com.belvefen.kduck.module.schedule.web.model.AddTaskModel;
import com.belvefen.kduck.module.schedule.web.model.ScheduleArchiveModel;
import com.belvefen.kduck.module.schedule.web.model.UpdateTaskModel;
import com.belvefen.kduck.module.schedule.web.model.UpdateTaskStatusModel;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.web.exception.JsonException;

import java.util.Date;
import java.util.List;

/**
 * Filter arguments are positional, and their order differs from the javadoc listings:
 * getTaskManageList takes glueType before jobType, and triggerStatus before jobCron and
 * executorBlockStrategy. In the implementation shown, delete, status change, execute, add, archive
 * and update return a response built with no arguments and nothing set on it, so success shows
 * only as the absence of JsonException.
 */
public interface ScheduleJobControllerProxy {


    /**
     * 获取运行统计信息
     *
     * @param startDate 周期 today、yesterday、week、month、lastMonth，或开始时间
     * @param endDate   结束时间，不填时到周期末
     */
    public GetRunStatisticsRespones getRunStatistics(String startDate, Date endDate)
            throws JsonException;

    /**
     * 任务管理列表
     *
     * @param jobCode               任务编码
     * @param jobName               任务名称
     * @param jobType               任务类型（1定时任务；2计划任务）
     * @param glueType              调度方式（GLUE(Java)；BEAN；Groovy脚本；Shell脚本；Python脚本等等）
     * @param executorBlockStrategy 失败处理策略（ 1单机串行；2多机串行；3多机并行；4丢失重试等等）
     * @param triggerStatus         触发状态（0停止1启动）
     * @param jobCron               Cron表达式
     */
    public List<GetTaskManageListRespones> getTaskManageList(String jobCode, String jobName, String glueType, Integer jobType,
                                                             Integer triggerStatus, String jobCron, String executorBlockStrategy, Page page)
            throws JsonException;

    /**
     * 后10的执行时间
     *
     * @param jobId 任务Id
     */
    public List<NextExecutionTimeRespones> nextExecutionTime(String jobId) throws JsonException;

    /**
     * 删除任务
     *
     * @param jobId 任务Id
     */
    public DeleteTaskManageRespones deleteTaskManage(String jobId) throws JsonException;

    /**
     * 修改任务状态
     */
    public UpdateTaskStatusRespones updateTaskStatus(UpdateTaskStatusModel updateTaskStatusModel) throws JsonException;

    /**
     * 执行任务
     */
    public ExecuteTaskRespones executeTask(String jobId) throws JsonException;

    /**
     * 新增任务
     */
    public AddTaskRespones addTask(AddTaskModel addTaskModel) throws JsonException;

    /**
     * 调度日志列表
     *
     * @param jobCode         任务编码
     * @param jobName         任务名称
     * @param jobType         任务类型
     * @param handleTimeStart 开始时间
     * @param handleTimeEnd   截至时间
     * @param logStatus       执行状态（执行成功；执行失败；取消；超时）
     * @param alarmStatus     告警状态（未告警；已告警；告警失败）
     */
    public List<ScheduleListRespones> scheduleList(String jobCode, String jobName, Integer jobType, String handleTimeStart,
                                                   String handleTimeEnd, Integer logStatus, Integer alarmStatus, Page page) throws JsonException;

    /**
     * 调度执行情况
     *
     * @param logId 日志Id
     */
    public ScheduleExecuteRespones scheduleExecute(String logId) throws JsonException;


    /**
     * 日志归档
     */
    public ScheduleArchiveRespones scheduleArchive(ScheduleArchiveModel scheduleArchiveModel) throws JsonException;

    /**
     * 获取任务详情
     *
     * @param jobId 任务Id
     */
    public GetScheduleDetailRespones getScheduleDetail(String jobId) throws JsonException;

    /**
     * Lists the jobs set as children of the given job, each carrying code, name, glue type, cron,
     * block strategy, trigger status and id. The implementation shown returns an empty list, never
     * null, when the job service returns null.
     */
    public List<GetChildScheduleRespones> getChildSchedule(String jobId) throws JsonException;

    /**
     * 修改任务
     */
    public UpdateTaskRespones updateTask(UpdateTaskModel updateTaskModel) throws JsonException;
}
