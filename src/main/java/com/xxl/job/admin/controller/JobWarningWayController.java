/*
 * Serves the admin pages and JSON endpoints that list, create, edit and delete warning-way records
 * (XxlJobWarn) through XxlJobWarnDao. Save and update both run the private verification check
 * first and stop at its first failure message; only a null result lets the record reach the DAO.
 * Remove uses xxlJobInfoDao and the full warning list to decide whether deletion is allowed. All
 * endpoints report outcomes as ReturnT values instead of throwing.
 */
package com.xxl.job.admin.controller;

import com.xxl.job.admin.core.conf.XxlJobAdminConfig;
import com.xxl.job.admin.core.model.XxlJobRegistry;
import com.xxl.job.admin.core.model.XxlJobWarn;
import com.xxl.job.admin.core.util.I18nUtil;
import com.xxl.job.admin.dao.XxlJobInfoDao;
import com.xxl.job.admin.dao.XxlJobWarnDao;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.enums.RegistryConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * job warning way controller
 *
 */
@Controller
@RequestMapping("/jobwarningway")
public class JobWarningWayController {
    private static Logger logger = LoggerFactory.getLogger(JobWarningWayController.class);

    @Resource
    public XxlJobInfoDao xxlJobInfoDao;
    @Resource
    public XxlJobWarnDao xxlJobWarnDao;

    @RequestMapping
    public String index(Model model) {
        // Every record is loaded and handed to the view unpaged.
        List<XxlJobWarn> list = xxlJobWarnDao.findAll();
        model.addAttribute("list", list);
        return "jobwarn/jobwarningway.index";
    }

    @RequestMapping("/save")
    @ResponseBody
    public ReturnT<String> save(@RequestBody XxlJobWarn xxlJobWarn){

        // valid
        ReturnT<String> invalid = verification(xxlJobWarn);
        if(null != invalid){
            return invalid;
        }

        int ret = 0;
        try {
            // A DAO exception is logged and its message is returned to the caller with FAIL_CODE.
            // A zero row count falls through to ReturnT.FAIL.
            ret = xxlJobWarnDao.save(xxlJobWarn);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ReturnT<String>(ReturnT.FAIL_CODE, e.getMessage());
        }
        return (ret>0)?ReturnT.SUCCESS:ReturnT.FAIL;
    }

    @RequestMapping("/update")
    @ResponseBody
    public ReturnT<String> update(@RequestBody XxlJobWarn xxlJobWarn){
        // valid
        ReturnT<String> invalid = verification(xxlJobWarn);
        if(null != invalid){
            return invalid;
        }

        int ret = 0;
        try {
            // Same handling as save: a zero affected-row count, for example an id that matches no
            // row, yields ReturnT.FAIL.
            ret = xxlJobWarnDao.update(xxlJobWarn);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ReturnT<String>(ReturnT.FAIL_CODE, e.getMessage());
        }
        return (ret>0)?ReturnT.SUCCESS:ReturnT.FAIL;
    }




    /**
     * Returns null when the record passes every rule, otherwise the first failing rule's localized
     * message, so callers treat non-null as a rejection.
     */
    private ReturnT<String> verification(XxlJobWarn xxlJobWarn) {
        if (xxlJobWarn.getAuthor() == null || xxlJobWarn.getAuthor().trim().length() == 0) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, (I18nUtil.getString("system_please_input") + "author"));
        }
        // Measures the untrimmed author, so surrounding spaces count toward the 64-character
        // limit; a 65-character author is rejected here.
        if (xxlJobWarn.getAuthor().length() < 1 || xxlJobWarn.getAuthor().length() > 64) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("jobwarningway_field_author_length"));
        }
        // Only byteValue() is compared, so the test looks at the lowest eight bits of the order
        // rather than the whole number.
        if (xxlJobWarn.getOrder() == null || xxlJobWarn.getOrder().byteValue() == 0) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, (I18nUtil.getString("system_please_input") + I18nUtil.getString("jobwarningway_field_title")));
        }
        // A null or empty mail address and access token leave no channel.
        if (!StringUtils.hasLength(xxlJobWarn.getMail().getAddr()) && !StringUtils.hasLength(xxlJobWarn.getDingTalk().getAccessToken())) {
            return new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("jobwarningway_field_email_dingding"));
        }
        return null;
    }


    /**
     * collect the registered executor addresses of an app name
     *
     * @param appNameParam executor app name
     * @return registered addresses, or null if none
     */
    private List<String> findRegistryByAppName(String appNameParam){
        HashMap<String, List<String>> appAddressMap = new HashMap<String, List<String>>();
        // Passes RegistryConfig.DEAD_TIMEOUT to the registry query, then groups only
        // EXECUTOR-group rows by registry key.
        List<XxlJobRegistry> list = XxlJobAdminConfig.getAdminConfig().getXxlJobRegistryDao().findAll(RegistryConfig.DEAD_TIMEOUT);
        if (list != null) {
            for (XxlJobRegistry item: list) {
                if (RegistryConfig.RegistType.EXECUTOR.name().equals(item.getRegistryGroup())) {
                    String appName = item.getRegistryKey();
                    List<String> registryList = appAddressMap.get(appName);
                    if (registryList == null) {
                        registryList = new ArrayList<String>();
                    }

                    // Keeps each address once per app name, so two rows with the same key and
                    // value produce a one-element list.
                    if (!registryList.contains(item.getRegistryValue())) {
                        registryList.add(item.getRegistryValue());
                    }
                    // A newly created list is not in the map until this put, so it must run even
                    // when the list already existed.
                    appAddressMap.put(appName, registryList);
                }
            }
        }
        return appAddressMap.get(appNameParam);
    }

    @RequestMapping("/remove")
    @ResponseBody
    public ReturnT<String> remove(int id){
        // Any positive count from pageLists(id) blocks deletion before the warning list is read.
        int count = xxlJobInfoDao.pageLists(id);
        if(count > 0 ){
            return new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("jobwarningway_del_limit_0"));
        }
        List<XxlJobWarn> allList = xxlJobWarnDao.findAll();
        // A single remaining record blocks every removal, whatever id is passed.
        if(allList.size() == 1){
            return new ReturnT<String>(ReturnT.FAIL_CODE, I18nUtil.getString("jobwarningway_del_limit_1"));
        }
        int ret = xxlJobWarnDao.remove(id);
        return (ret>0)?ReturnT.SUCCESS:ReturnT.FAIL;
    }
}
