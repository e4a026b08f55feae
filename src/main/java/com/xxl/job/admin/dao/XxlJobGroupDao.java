package com.xxl.job.admin.dao;

import com.xxl.job.admin.core.model.XxlJobGroup;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Executor groups in xxl_job_group; an auto-registered group (address type 0) is read with the
 * addresses registered for its app name in the last 90 s as its address list.
 */
public interface XxlJobGroupDao {

    List<XxlJobGroup> findAll();

    XxlJobGroup load(@Param("id") int id);

    /**
     * Stores a new group and sets its generated id on it.
     */
    int save(XxlJobGroup group);

    int update(XxlJobGroup group);

    int remove(@Param("id") int id);
}
