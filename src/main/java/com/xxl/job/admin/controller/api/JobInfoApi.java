/*
 * REST endpoints under api/jobinfo that manage scheduled jobs, executor groups and job logs, and
 * turn each result into a CommonResponse. Job add, update, remove, start, stop and the dashboard
 * and chart data go through XxlJobService, whose ReturnT code decides between success and error.
 * Executor groups are checked field by field here before the group DAO is called. Log pages come
 * from the log DAO. Log text is fetched from a remote executor, but only after its address is
 * found in a stored group's address list.
 */
package com.xxl.job.admin.controller.api;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ejianc.framework.core.response.CommonResponse;
import com.xxl.job.admin.core.model.XxlJobGroup;
import com.xxl.job.admin.core.model.XxlJobInfo;
import com.xxl.job.admin.core.model.XxlJobLog;
import com.xxl.job.admin.core.schedule.XxlJobDynamicScheduler;
import com.xxl.job.admin.core.thread.JobTriggerPoolHelper;
import com.xxl.job.admin.core.trigger.TriggerTypeEnum;
import com.xxl.job.admin.core.util.I18nUtil;
import com.xxl.job.admin.dao.XxlJobGroupDao;
import com.xxl.job.admin.dao.XxlJobInfoDao;
import com.xxl.job.admin.dao.XxlJobLogDao;
import com.xxl.job.admin.service.XxlJobService;
import com.xxl.job.core.biz.ExecutorBiz;
import com.xxl.job.core.biz.model.LogResult;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("api/jobinfo")
public class JobInfoApi {

    /**
     * The service behind job add, update, remove, start and stop and the dashboard and chart
     * figures.
     */
    @Resource
    private XxlJobService xxlJobService;
    /**
     * Used to reload a job after it is added, to read a single job, and to count the jobs of a
     * group before that group is removed.
     */
    @Resource
    private XxlJobInfoDao xxlJobInfoDao;
    @Resource
    public XxlJobGroupDao xxlJobGroupDao;
    @Resource
    public XxlJobLogDao xxlJobLogDao ;

    @PostMapping("/add")
    @ResponseBody
    public CommonResponse<XxlJobInfo> add(@RequestBody XxlJobInfo jobInfo) {
        // On success the ReturnT content holds the new job id as text. It is parsed and the row is
        // reloaded, so the caller gets the stored job rather than the posted one. Integer.parseInt
        // throws if the content is not numeric.
        ReturnT<String> addResponse = xxlJobService.add(jobInfo);
        if (addResponse.getCode() == ReturnT.SUCCESS_CODE) {
            XxlJobInfo info = xxlJobInfoDao.loadById(Integer.parseInt(addResponse.getContent()));
            return CommonResponse.success(info);
        }
        return CommonResponse.error(addResponse.getMsg());
    }

    @PostMapping("/update")
    @ResponseBody
    public CommonResponse<String> update(@RequestBody XxlJobInfo jobInfo) {
        ReturnT<String> updateResponse = xxlJobService.update(jobInfo);
        if (updateResponse.getCode() == ReturnT.SUCCESS_CODE) {
            // The service's message text becomes the payload of the success response.
            return CommonResponse.success(updateResponse.getMsg());
        }
        return CommonResponse.error(updateResponse.getMsg());
    }

    @GetMapping("/triggerJob")
    @ResponseBody
    public CommonResponse<String> triggerJob(@RequestParam int id, @RequestParam String executorParam) {
        // A null parameter is replaced by an empty string before the trigger call.
        if (executorParam == null) {
            executorParam = "";
        }
        // Hands the job to the trigger pool with the MANUAL type. The success reply below does not
        // check any result of this call.
        JobTriggerPoolHelper.trigger(id, TriggerTypeEnum.MANUAL, -1, null, executorParam);
        return CommonResponse.success("执行成功");
    }

    @GetMapping("/queryOne")
    @ResponseBody
    public CommonResponse<XxlJobInfo> queryOne(@RequestParam Integer id) {
        // loadById returns null for an unknown id, and that case becomes an error response.
        XxlJobInfo info = xxlJobInfoDao.loadById(id);
        if (info != null) {
            return CommonResponse.success(info);
        }
        return CommonResponse.error("调度任务不存在");
    }

    @GetMapping("/remove")
    @ResponseBody
    public CommonResponse<String> remove(@RequestParam Integer id) {
        ReturnT<String> removeResponse = xxlJobService.remove(id);
        if (removeResponse.getCode() == ReturnT.SUCCESS_CODE) {
            return CommonResponse.success(removeResponse.getMsg());
        }
        return CommonResponse.error(removeResponse.getMsg());
    }

    @GetMapping("/stop")
    @ResponseBody
    public CommonResponse<String> stop(@RequestParam Integer id) {
        ReturnT<String> stopResponse = xxlJobService.stop(id);
        if (stopResponse.getCode() == ReturnT.SUCCESS_CODE) {
            return CommonResponse.success(stopResponse.getMsg());
        }
        return CommonResponse.error(stopResponse.getMsg());
    }

    @GetMapping("/start")
    @ResponseBody
    public CommonResponse<String> start(@RequestParam Integer id) {
        ReturnT<String> startResponse = xxlJobService.start(id);
        if (startResponse.getCode() == ReturnT.SUCCESS_CODE) {
            return CommonResponse.success(startResponse.getMsg());
        }
        return CommonResponse.error(startResponse.getMsg());
    }

    @PostMapping("/addGroup")
    @ResponseBody
    public CommonResponse<XxlJobGroup> addGroup(@RequestBody XxlJobGroup xxlJobGroup) {

        // The appname must be non-blank and 4 to 64 characters long, inclusive. The length is
        // measured before trimming, so "ab " has length 3 and is rejected.
        if (xxlJobGroup.getAppname()==null || xxlJobGroup.getAppname().trim().isEmpty()) {
            return CommonResponse.error( I18nUtil.getString("system_please_input") );
        }
        else if (xxlJobGroup.getAppname().length()<4 || xxlJobGroup.getAppname().length()>64) {
            return CommonResponse.error( I18nUtil.getString("jobgroup_field_appName_length") );
        }
        //校验标题
        if (xxlJobGroup.getTitle()==null || xxlJobGroup.getTitle().trim().isEmpty()){
            return CommonResponse.error( I18nUtil.getString("system_please_input") +I18nUtil.getString("jobgroup_field_title")  );
        }
        //校验执行器列表
        if (xxlJobGroup.getAddressType() != 0) {
            if (xxlJobGroup.getAddressList()==null || xxlJobGroup.getAddressList().trim().isEmpty()) {
                return CommonResponse.error( I18nUtil.getString("jobgroup_field_addressType_limit") );
            }
            String[] addresss = xxlJobGroup.getAddressList().split(",");
            for (String item: addresss) {
                if (item==null || item.trim().isEmpty()) {
                    return CommonResponse.error(I18nUtil.getString("jobgroup_field_registryList_unvalid"));
                }
            }
        }
        // The save is expected to fill in the generated id. An id below 1 afterwards is reported
        // as a failed insert.
        xxlJobGroupDao.save(xxlJobGroup);
        if (xxlJobGroup.getId() < 1) {
            return CommonResponse.error("新增执行器失败！");
        }
        return CommonResponse.success(xxlJobGroup);
    }

    @PostMapping("/updateGroup")
    @ResponseBody
    public CommonResponse<String> updateGroup(@RequestBody XxlJobGroup xxlJobGroup) {
        // Applies the same appname, title and address rules as addGroup.
        if (xxlJobGroup.getAppname()==null || xxlJobGroup.getAppname().trim().isEmpty()) {
            return CommonResponse.error( I18nUtil.getString("system_please_input") );
        }
        else if (xxlJobGroup.getAppname().length()<4 || xxlJobGroup.getAppname().length()>64) {
            return CommonResponse.error( I18nUtil.getString("jobgroup_field_appName_length") );
        }
        //校验标题
        if (xxlJobGroup.getTitle()==null || xxlJobGroup.getTitle().trim().isEmpty()){
            return CommonResponse.error( I18nUtil.getString("system_please_input") +I18nUtil.getString("jobgroup_field_title")  );
        }
        //校验执行器列表
        if (xxlJobGroup.getAddressType() != 0) {
            if (xxlJobGroup.getAddressList()==null || xxlJobGroup.getAddressList().trim().isEmpty()) {
                return CommonResponse.error( I18nUtil.getString("jobgroup_field_addressType_limit") );
            }
            String[] addresss = xxlJobGroup.getAddressList().split(",");
            for (String item: addresss) {
                if (item==null || item.trim().isEmpty()) {
                    return CommonResponse.error(I18nUtil.getString("jobgroup_field_registryList_unvalid"));
                }
            }
        }
        // The DAO update returns the affected row count, and a count below 1 means no group row
        // was changed.
        int ret = xxlJobGroupDao.update(xxlJobGroup);
        if (ret < 1) {
            return CommonResponse.error("更新执行器失败！");
        }
        return CommonResponse.success("更新执行器成功！");
    }

    @GetMapping("/queryGroupList")
    @ResponseBody
    public CommonResponse<List<XxlJobGroup>> queryGroupList() {
        // Returns every group without paging.
        List<XxlJobGroup> list = xxlJobGroupDao.findAll();
        return CommonResponse.success(list);
    }

    @GetMapping("/removeGroup")
    @ResponseBody
    public CommonResponse<String> removeGroup(@RequestParam Integer id) {
        // valid
        int count = xxlJobInfoDao.pageListCount(0, 10, id, null, null);
        // The group is refused while any job belongs to it. The count comes from pageListCount
        // filtered only by this group id.
        if (count > 0) {
            return CommonResponse.error( I18nUtil.getString("jobgroup_del_limit_0"));
        }

        List<XxlJobGroup> allList = xxlJobGroupDao.findAll();
        // Refuses to remove the only remaining group. The check counts all groups and does not
        // confirm that the id exists.
        if (allList.size() == 1) {
            return CommonResponse.error(I18nUtil.getString("jobgroup_del_limit_1"));
        }
        int ret = xxlJobGroupDao.remove(id);
        // A removed row count of 0 becomes an error response.
        return ret > 0 ? CommonResponse.success("删除成功！") : CommonResponse.error("删除失败！");
    }

    @GetMapping("/pageLogList")
    @ResponseBody
    public CommonResponse<Page<XxlJobLog>> pageLogList(@RequestParam(required = false, defaultValue = "1") int pageIndex,
                                       @RequestParam(required = false, defaultValue = "10") int pageSize,
                                       @RequestParam int jobGroup, @RequestParam int jobId, @RequestParam int logStatus,
                                       @RequestParam(required = false) String filterTime) {
        // parse param
        Date triggerTimeStart = null;
        Date triggerTimeEnd = null;
        // filterTime is expected as "start,end". Input that does not split into exactly two parts
        // is ignored, and both bounds then stay null.
        if (filterTime!=null && filterTime.trim().length()>0) {
            String[] temp = filterTime.split(",");
            if (temp.length == 2) {
                triggerTimeStart = DateUtil.parseDateTime(temp[0]);
                triggerTimeEnd = DateUtil.parseDateTime(temp[1]);
            }
        }
        // page query
        int start = (pageIndex-1) * pageSize;
        // The row offset is (pageIndex-1)*pageSize. For example, pageIndex 3 with pageSize 10
        // starts at row 20.
        List<XxlJobLog> list = xxlJobLogDao.pageList(start, pageSize, jobGroup, jobId, triggerTimeStart, triggerTimeEnd, logStatus);
        // The total is computed with the same filters as the list, so it matches the rows that can
        // be paged through.
        int list_count = xxlJobLogDao.pageListCount(start, pageSize, jobGroup, jobId, triggerTimeStart, triggerTimeEnd, logStatus);
        // Builds a MyBatis-Plus Page from the index, the size and the total, then attaches the
        // current page's rows.
        Page<XxlJobLog> page = new Page<>(pageIndex,pageSize,list_count);
        page.setRecords(list);
        return CommonResponse.success(page);
    }

    @RequestMapping("/logDetailCat")
    @ResponseBody
    public CommonResponse<String> logDetailCat(@RequestParam String executorAddress,
                                               @RequestParam long triggerTime,
                                               @RequestParam int logId, @RequestParam int fromLineNum) {
        // Rejects addresses that no stored group lists, before any remote call is made.
        if (!isRegisteredAddress(executorAddress)) {
            return CommonResponse.error("执行器地址无效！");
        }
        try {
            ExecutorBiz executorBiz = XxlJobDynamicScheduler.getExecutorBiz(executorAddress);
            // Asks the executor for the log lines of this trigger, starting at fromLineNum.
            ReturnT<LogResult> logResult = executorBiz.log(triggerTime, logId, fromLineNum);
            // A null content means the executor returned no log. Its message is passed back as the
            // error.
            if (logResult.getContent() == null) {
                return CommonResponse.error(logResult.getMsg());
            }
            // is end
            if (logResult.getContent()!=null && logResult.getContent().getFromLineNum() > logResult.getContent().getToLineNum()) {
                XxlJobLog jobLog = xxlJobLogDao.load(logId);
                if (jobLog != null && jobLog.getHandleCode() > 0) {
                    logResult.getContent().setEnd(true);
                }
            }

            // Only the log text goes back to the caller, and the line range and end flag are not
            // returned.
            return CommonResponse.success("查询成功！", logResult.getContent().getLogContent());
        } catch (Exception e) {
            // Any failure, including one from the remote call, is returned as an error carrying
            // the exception message.
            return CommonResponse.error(e.getMessage());
        }
    }

    /**
     * Scans every group's comma-separated addressList and compares each item to the given address,
     * both trimmed. Groups with a null list are skipped, and a null or blank address is never
     * matched.
     */
    private boolean isRegisteredAddress(String address) {
        if (address == null || address.trim().isEmpty()) {
            return false;
        }
        for (XxlJobGroup group : xxlJobGroupDao.findAll()) {
            String addressList = group.getAddressList();
            if (addressList == null) {
                continue;
            }
            for (String item : addressList.split(",")) {
                if (item.trim().equals(address.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    @RequestMapping("/dashboardInfo")
    @ResponseBody
    public CommonResponse<Map<String,Object>> dashboardInfo() {
        // Passes the service's statistics map through unchanged.
        return CommonResponse.success(xxlJobService.dashboardInfo());
    }

    @RequestMapping("/pieAndBarInfo")
    @ResponseBody
    public CommonResponse<Map<String,Object>> pieAndBarInfo(@RequestParam String startDateStr,
                                                @RequestParam String endDateStr) {
        // A new formatter is created for each call, because SimpleDateFormat is not thread-safe.
        // Both dates must match the pattern exactly, for example "2024-01-01 00:00:00".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = sdf.parse(startDateStr);
            Date endDate = sdf.parse(endDateStr);
            ReturnT<Map<String, Object>> chartInfo = xxlJobService.chartInfo(startDate, endDate);

            // Only the chart map is returned, and the ReturnT code is not inspected.
            return CommonResponse.success(chartInfo.getContent());
        } catch (ParseException e) {
            // A malformed date is rethrown unchecked instead of being turned into an error
            // response.
            throw new RuntimeException(e);
        }
    }
}
