/*
 * Exposes the scheduled-job REST endpoints for task management and schedule logs, and hands each
 * request to the one proxy injected at construction. Each handler binds its inputs either as
 * separate query parameters or as one model object. It makes a single proxy call and wraps the
 * result as JSON. The two list endpoints that take a Page return a JsonPageObject, and every other
 * endpoint returns a plain JsonObject. The handlers keep no state between requests beyond the
 * proxy reference, so they depend on no call order.
 */
package com.belvefen.kduck.module.schedule.web;

import com.belvefen.kduck.module.schedule.web.json.DeleteTaskManageRespones;
import com.belvefen.kduck.module.schedule.web.json.ExecuteTaskRespones;
import com.belvefen.kduck.module.schedule.web.json.GetChildScheduleRespones;
import com.belvefen.kduck.module.schedule.web.json.GetRunStatisticsRespones;
import com.belvefen.kduck.module.schedule.web.json.GetScheduleDetailRespones;
import com.belvefen.kduck.module.schedule.web.json.GetTaskManageListRespones;
import com.belvefen.kduck.module.schedule.web.json.NextExecutionTimeRespones;
import com.belvefen.kduck.module.schedule.web.json.ScheduleExecuteRespones;
import com.belvefen.kduck.module.schedule.web.json.ScheduleListRespones;
import com.belvefen.kduck.module.schedule.web.model.AddTaskModel;
import com.belvefen.kduck.module.schedule.web.model.ScheduleArchiveModel;
import com.belvefen.kduck.module.schedule.web.model.UpdateTaskModel;
import com.belvefen.kduck.module.schedule.web.model.UpdateTaskStatusModel;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.web.annotation.ModelOperate;
import com.belvefen.kduck.web.annotation.ModelResource;
import com.belvefen.kduck.web.exception.JsonException;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.kduck.web.json.JsonPageObject;
import com.belvefen.kduck.web.swagger.ApiField;
import com.belvefen.kduck.web.swagger.ApiParamRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 作业表 服务控制层。
 */
@RestController
@RequestMapping
@Api(tags = "调度任务")
@ModelResource
public class ScheduleJobController{
	
	/**
	 * All endpoint logic lives in the proxy. This class only maps HTTP requests onto it and turns
	 * JsonException into a response.
	 */
	private ScheduleJobControllerProxy scheduleJobControllerProxy;
	
	/**
	 * Constructor injection means the controller cannot be created without a proxy, so the field
	 * is set before any request is handled.
	 */
	@Autowired
	public ScheduleJobController(ScheduleJobControllerProxy scheduleJobControllerProxy) {
		// This is the only place the field is written, so every handler uses this same proxy
		// instance for the life of the controller.
		this.scheduleJobControllerProxy = scheduleJobControllerProxy;
	}
	
	
	/** 
	* @Description: 获取运行统计 
	*/ 
	@GetMapping(value = { "/scheduleJob/timeTask/getRunStatistics" })
	@ApiOperation(value = "获取运行统计")
	@ModelOperate(name = "获取运行统计")
	@ApiParamRequest({
		// The documented startDate values are period keywords, but the code binds startDate as a
		// plain String and checks nothing. endDate is bound as a Date, so Spring must convert it
		// before the method runs, and a value it cannot convert fails binding outside this try
		// block.
		@ApiField(name = "startDate", value="周期today,yesterday,month,lastMonth,week", paramType = "query"),
		@ApiField(name = "endDate", value="", paramType = "query"),
	})
	public JsonObject getRunStatistics(@RequestParam(name="startDate", required=false) String startDate,@RequestParam(name="endDate", required=false) Date endDate ) {
		// Only JsonException is caught, here and in every handler below. Its data, code and
		// message are returned in the response body instead of being thrown, and any other
		// exception leaves the method unhandled.
		try{
			// Both arguments are optional and may reach the proxy as null. For example,
			// "?startDate=week" arrives as startDate "week" and endDate null.
			GetRunStatisticsRespones jsonValue =scheduleJobControllerProxy.getRunStatistics( startDate,endDate );
			// The statistics object becomes the response data as it is, with no paging wrapper.
			return new JsonObject(jsonValue);
		}catch (JsonException e) {
			// The error response uses the same JsonObject envelope as a success, so a client tells
			// them apart by the code and message carried over from the exception.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	/** 
	* @Description: 任务管理列表 
	*/ 
	@GetMapping(value = { "/scheduleJob/timeTask/getTaskList" })
	@ApiOperation(value = "任务管理列表")
	@ModelOperate(name = "任务管理列表")
	@ApiParamRequest({
		// All seven filters are optional. jobType and triggerStatus are Integers, so an absent
		// value becomes null, while a non-numeric value fails Spring conversion before this method
		// is entered.
		@ApiField(name = "jobCode", value="任务编码", paramType = "query"),
		@ApiField(name = "jobName", value="任务名称", paramType = "query"),
		@ApiField(name = "glueType", value="运行模式", paramType = "query"),
		@ApiField(name = "jobType", value="任务类型1:计划，2:临时", paramType = "query"),
		@ApiField(name = "triggerStatus", value="任务状态-1-草稿，0-停止，1-运行，2-结束", paramType = "query"),
		@ApiField(name = "jobCron", value="定时规则", paramType = "query"),
		@ApiField(name = "executorBlockStrategy", value="阻塞处理策略", paramType = "query"),
	})
	public JsonObject getTaskManageList(@RequestParam(name="jobCode", required=false) String jobCode,@RequestParam(name="jobName", required=false) String jobName,@RequestParam(name="glueType", required=false) String glueType,@RequestParam(name="jobType", required=false) Integer jobType,@RequestParam(name="triggerStatus", required=false) Integer triggerStatus,@RequestParam(name="jobCron", required=false) String jobCron,@RequestParam(name="executorBlockStrategy", required=false) String executorBlockStrategy,@ApiIgnore Page page ) {
		// Only the proxy call can raise the JsonException caught here. Wrapping the list does not
		// involve the proxy.
		try{
			// Filters the client left out are passed as null. The Page is hidden from the
			// generated API docs by @ApiIgnore but still goes to the proxy last.
			List<GetTaskManageListRespones> jsonValue = 
				scheduleJobControllerProxy.getTaskManageList( jobCode,jobName,glueType,jobType,triggerStatus,jobCron,executorBlockStrategy, page );
			// The same Page instance goes to the proxy and then into JsonPageObject, so anything
			// the proxy sets on it is reflected in the paged response. Building the JsonPageObject
			// before the proxy call would lose that.
			return new JsonPageObject(page,jsonValue);
		}catch (JsonException e) {
			// A failed list query returns a plain JsonObject, not a JsonPageObject, so an error
			// response carries no page information.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
	/** 
	* @Description: 下次任务执行时间 
	*/ 
	@GetMapping(value = { "/scheduleJob/timeTask/nextExecutionTime" })
	@ApiOperation(value = "任务管理—下次执行时间")
	@ModelOperate(name = "任务管理—下次执行时间")
	@ApiParamRequest(
		@ApiField(name = "jobId", value="任务id", paramType = "query")
	)
	public JsonObject nextExecutionTime(@RequestParam(name="jobId") String jobId ) {
		// jobId is required, so a request without it is rejected by Spring before this point. An
		// empty "?jobId=" still gets through as an empty string.
		try{
			// The result is a list of execution times for the one job, obtained from the proxy.
			List<NextExecutionTimeRespones> jsonValue = 
				scheduleJobControllerProxy.nextExecutionTime( jobId );
			// This list is returned whole in a plain JsonObject. There is no paging on this
			// endpoint.
			return new JsonObject(jsonValue);
		}catch (JsonException e) {
			// Same error envelope as the other handlers.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
	/** 
	* @Description: 任务管理列表-删除 
	*/ 
	@DeleteMapping(value = { "/scheduleJob/timeTask/deleteTask" })
	@ApiOperation(value = "任务管理列表-删除")
	@ModelOperate(name = "任务管理列表-删除")
	@ApiParamRequest(
		@ApiField(name = "jobId", value="任务id：taskId", paramType = "query")
	)
	public JsonObject deleteTaskManage(@RequestParam(name="jobId") String jobId ) {
		// The deletion is keyed only by the jobId query parameter, which is required. No request
		// body is read.
		try{
			// The proxy decides what deleting means and what the response holds. The controller
			// only forwards the id.
			DeleteTaskManageRespones jsonValue = 
				scheduleJobControllerProxy.deleteTaskManage( jobId );
			// The delete result object is returned as the data.
			return new JsonObject(jsonValue);
		}catch (JsonException e) {
			// Same error envelope as the other handlers.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
	/** 
	* @Description: 任务管理列表-启动/停止 
	*/ 
	@PutMapping(value = { "/scheduleJob/timeTask/updateTaskStatus" })
	@ApiOperation(value = "任务管理列表-启动/停止")
	@ModelOperate(name = "任务管理列表-启动/停止")
	@ApiParamRequest({
		// The documented triggerStatus codes for this update are 1 and 2. The list filter
		// documents -1 to 2. The controller checks neither and passes on whatever value gets
		// bound.
		@ApiField(name = "triggerStatus", value="任务状态1:已启动，2:已停止", paramType = "query"),
		@ApiField(name = "jobId", value="任务id", paramType = "query"),
	})
	public JsonObject updateTaskStatus(UpdateTaskStatusModel updateTaskStatusModel ) {
		// updateTaskStatusModel has no @RequestBody, so Spring fills it from request parameters
		// matched to its property names. This matches the paramType "query" entries above.
		try{
			// The proxy result is wrapped without a local variable. A JsonException from the proxy
			// still falls to the catch below.
			return new JsonObject( scheduleJobControllerProxy.updateTaskStatus(updateTaskStatusModel) );
		}catch (JsonException e) {
			// Same error envelope as the other handlers.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
	/** 
	* @Description: 任务管理列表—执行一次 
	*/ 
	@GetMapping(value = { "/scheduleJob/timeTask/executeTask" })
	@ApiOperation(value = "任务管理列表—执行一次")
	@ModelOperate(name = "任务管理列表—执行一次")
	@ApiParamRequest(
		@ApiField(name = "jobId", value="任务id", paramType = "query")
	)
	public JsonObject executeTask(@RequestParam(name="jobId") String jobId ) {
		// Each GET request to this endpoint makes one call to the proxy's executeTask with the
		// required jobId.
		try{
			// The proxy starts the single run and returns its outcome as an ExecuteTaskRespones.
			ExecuteTaskRespones jsonValue = 
				scheduleJobControllerProxy.executeTask( jobId );
			// The execution result object is returned as the data.
			return new JsonObject(jsonValue);
		}catch (JsonException e) {
			// Same error envelope as the other handlers.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
	/** 
	* @Description: 任务管理-新增任务 
	*/ 
	@PostMapping(value = { "/scheduleJob/timeTask/addTask" })
	@ApiOperation(value = "任务管理-新增任务")
	@ModelOperate(name = "任务管理-新增任务")
	@ApiParamRequest({
		// These thirteen documented fields are bound onto AddTaskModel by parameter name. Unlike
		// updateTask, no jobId is listed, since the proxy creates the job.
		@ApiField(name = "jobName", value="任务名称", paramType = "query"),
		@ApiField(name = "jobCode", value="任务编码", paramType = "query"),
		@ApiField(name = "jobDesc", value="任务描述", paramType = "query"),
		@ApiField(name = "glueType", value="运行模式(BEAN:本地)", paramType = "query"),
		@ApiField(name = "executorHandler", value="任务调用配置", paramType = "query"),
		@ApiField(name = "executorParam", value="任务调用参数", paramType = "query"),
		@ApiField(name = "jobCron", value="定时规则", paramType = "query"),
		@ApiField(name = "executorBlockStrategy", value="阻塞处理策略（SERIAL_EXECUTION:单机串行,DISCARD_LATER:丢弃后续调度,COVER_EARLY:覆盖之前调度）", paramType = "query"),
		@ApiField(name = "executorTimeout", value="任务超过时间", paramType = "query"),
		@ApiField(name = "executorFailRetryCount", value="失败重试次数", paramType = "query"),
		@ApiField(name = "failAlarm", value="失败是否报警0:否，1:是", paramType = "query"),
		@ApiField(name = "alarmEmail", value="报警邮箱地址", paramType = "query"),
		@ApiField(name = "childJobIds", value="子任务id数组", paramType = "query"),
	})
	public JsonObject addTask(AddTaskModel addTaskModel ) {
		// The whole model goes to the proxy in one call. Any field the client omits stays at the
		// model's default value.
		try{
			// The proxy's result goes straight into JsonObject, so whatever type the proxy returns
			// becomes the response data unchanged.
			return new JsonObject( scheduleJobControllerProxy.addTask(addTaskModel) );
		}catch (JsonException e) {
			// Same error envelope as the other handlers.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
	/** 
	* @Description: 调度日志列表 
	*/ 
	@GetMapping(value = { "/scheduleJob/timeTask/scheduleList" })
	@ApiOperation(value = "调度日志列表")
	@ModelOperate(name = "调度日志列表")
	@ApiParamRequest({
		// handleTimeStart and handleTimeEnd are bound as Strings, unlike the Date endDate of
		// getRunStatistics. Their format is therefore not checked here and is left to the proxy.
		@ApiField(name = "jobCode", value="任务编码", paramType = "query"),
		@ApiField(name = "jobName", value="任务名称", paramType = "query"),
		@ApiField(name = "jobType", value="任务类型1:计划，2:临时", paramType = "query"),
		@ApiField(name = "handleTimeStart", value="执行时间", paramType = "query"),
		@ApiField(name = "handleTimeEnd", value="结束时间", paramType = "query"),
		@ApiField(name = "logStatus", value="执行状态1:成功，2:进行中，3:失败", paramType = "query"),
		@ApiField(name = "alarmStatus", value="是否报警1:否，2: 是", paramType = "query"),
	})
	public JsonObject scheduleList(@RequestParam(name="jobCode", required=false) String jobCode,@RequestParam(name="jobName", required=false) String jobName,@RequestParam(name="jobType", required=false) Integer jobType,@RequestParam(name="handleTimeStart", required=false) String handleTimeStart,@RequestParam(name="handleTimeEnd", required=false) String handleTimeEnd,@RequestParam(name="logStatus", required=false) Integer logStatus,@RequestParam(name="alarmStatus", required=false) Integer alarmStatus,@ApiIgnore Page page ) {
		// As in getTaskManageList, the list and the Page go into a JsonPageObject only when the
		// proxy call succeeds.
		try{
			// The eight arguments are passed in the order of the proxy method's parameters.
			// jobType, logStatus and alarmStatus are null when absent.
			List<ScheduleListRespones> jsonValue = 
				scheduleJobControllerProxy.scheduleList( jobCode,jobName,jobType,handleTimeStart,handleTimeEnd,logStatus,alarmStatus, page );
			// As in getTaskManageList, the Page is wrapped only after the proxy has used it, so
			// the page state it reports comes after the query.
			return new JsonPageObject(page,jsonValue);
		}catch (JsonException e) {
			// An error here carries no page information, as in getTaskManageList.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
	/** 
	* @Description: 调度日志—执行日志 
	*/ 
	@GetMapping(value = { "/scheduleJob/timeTask/executeLog" })
	@ApiOperation(value = "调度日志—执行日志")
	@ModelOperate(name = "调度日志—执行日志")
	@ApiParamRequest(
		@ApiField(name = "logId", value="执行日志id", paramType = "query")
	)
	public JsonObject scheduleExecute(@RequestParam(name="logId", required = false) String logId ) {
		// logId is optional, unlike the jobId parameters of the other handlers, so a request
		// without it reaches the proxy with a null logId instead of being rejected by Spring.
		try{
			// The proxy receives the logId as it arrived, which may be null or an empty string.
			ScheduleExecuteRespones jsonValue =
				scheduleJobControllerProxy.scheduleExecute( logId );
			// The single execution-log object is returned as the data.
			return new JsonObject(jsonValue);
		}catch (JsonException e) {
			// Same error envelope as the other handlers.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
	/** 
	* @Description: 调度日志—归档 
	*/ 
	@PostMapping(value = { "/scheduleJob/timeTask/scheduleArchive" })
	@ApiOperation(value = "调度日志—归档")
	@ModelOperate(name = "调度日志—归档")
	@ApiParamRequest({
		// The documented startDate values are archive-range keywords. They are bound onto
		// ScheduleArchiveModel rather than read as separate @RequestParam values.
		@ApiField(name = "startDate", value="归档范围all:全部，month:一个月之前，threeMonth:三个月之前,sixMonth:六个月之前,year:一年之前", paramType = "query"),
		@ApiField(name = "endDate", value="", paramType = "query"),
	})
	public JsonObject scheduleArchive(ScheduleArchiveModel scheduleArchiveModel ) {
		// Only the proxy interprets the range. The controller passes the bound model unchanged.
		try{
			// Like addTask, the proxy result is wrapped directly as the response data.
			return new JsonObject( scheduleJobControllerProxy.scheduleArchive(scheduleArchiveModel) );
		}catch (JsonException e) {
			// Same error envelope as the other handlers.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
	/** 
	* @Description: 任务管理—新增任务—查询调度任务详细信息 
	*/ 
	@GetMapping(value = { "/scheduleJob/timeTask/getScheduleDetail" })
	@ApiOperation(value = "任务管理—新增任务—查询调度任务详细信息")
	@ModelOperate(name = "任务管理—新增任务—查询调度任务详细信息")
	@ApiParamRequest(
		@ApiField(name = "jobId", value="调度任务id", paramType = "query")
	)
	public JsonObject getScheduleDetail(@RequestParam(name="jobId") String jobId ) {
		// jobId is required, so Spring rejects a request without it before the proxy is called.
		try{
			// The proxy returns one detail object for the given job id.
			GetScheduleDetailRespones jsonValue =
				scheduleJobControllerProxy.getScheduleDetail( jobId );
			// The detail object is returned as the data, with no paging.
			return new JsonObject(jsonValue);
		}catch (JsonException e) {
			// Same error envelope as the other handlers.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
	/** 
	* @Description: 任务管理—新增任务—查询任务下子任务 
	*/ 
	@GetMapping(value = { "/scheduleJob/timeTask/getChildSchedule" })
	@ApiOperation(value = "任务管理—新增任务—查询任务下子任务")
	@ModelOperate(name = "任务管理—新增任务—查询任务下子任务")
	@ApiParamRequest(
		@ApiField(name = "jobId", value="任务id", paramType = "query")
	)
	public JsonObject getChildSchedule(@RequestParam(name="jobId") String jobId ) {
		// The required jobId identifies the parent whose child tasks are listed.
		try{
			// The proxy returns all child tasks of that job in one list.
			List<GetChildScheduleRespones> jsonValue =
				scheduleJobControllerProxy.getChildSchedule( jobId );
			// A list result is wrapped in a plain JsonObject, not a JsonPageObject, because this
			// endpoint takes no Page.
			return new JsonObject(jsonValue);
		}catch (JsonException e) {
			// Same error envelope as the other handlers.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
	/** 
	* @Description: 任务管理-修改任务 
	*/ 
	@PutMapping(value = { "/scheduleJob/timeTask/updateTask" })
	@ApiOperation(value = "任务管理-修改任务")
	@ModelOperate(name = "任务管理-修改任务")
	@ApiParamRequest({
		// These are the same thirteen fields as addTask plus jobId, which identifies the task to
		// change. All of them are bound by name onto UpdateTaskModel.
		@ApiField(name = "jobName", value="任务名称", paramType = "query"),
		@ApiField(name = "jobCode", value="任务编码", paramType = "query"),
		@ApiField(name = "jobDesc", value="任务描述", paramType = "query"),
		@ApiField(name = "glueType", value="运行模式(BEAN:本地)", paramType = "query"),
		@ApiField(name = "executorHandler", value="任务调用配置", paramType = "query"),
		@ApiField(name = "executorParam", value="任务调用参数", paramType = "query"),
		@ApiField(name = "jobCron", value="定时规则", paramType = "query"),
		@ApiField(name = "executorBlockStrategy", value="阻塞处理策略（SERIAL_EXECUTION:单机串行,DISCARD_LATER:丢弃后续调度,COVER_EARLY:覆盖之前调度）", paramType = "query"),
		@ApiField(name = "executorTimeout", value="任务超过时间", paramType = "query"),
		@ApiField(name = "executorFailRetryCount", value="失败重试次数", paramType = "query"),
		@ApiField(name = "failAlarm", value="失败是否报警0:否，1:是", paramType = "query"),
		@ApiField(name = "alarmEmail", value="报警邮箱地址", paramType = "query"),
		@ApiField(name = "childJobIds", value="子任务id数组", paramType = "query"),
		@ApiField(name = "jobId", value="任务id主键", paramType = "query"),
	})
	public JsonObject updateTask(UpdateTaskModel updateTaskModel ) {
		// As with addTask, a field the client leaves out reaches the proxy at the model's default
		// value. Whether that clears a stored value is up to the proxy.
		try{
			// Like addTask, the proxy result is wrapped directly as the response data.
			return new JsonObject( scheduleJobControllerProxy.updateTask(updateTaskModel) );
		}catch (JsonException e) {
			// Same error envelope as the other handlers.
			return new JsonObject(e.getData(),e.getCode(),e.getMessage());
		}
	}	
	
}
