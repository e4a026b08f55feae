/*
 * A MyBatis mapper: save, update and remove return the count of rows the statement affected, and
 * findAll lists every stored warning way.
 */
package com.xxl.job.admin.dao;

import com.xxl.job.admin.core.model.XxlJobWarn;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Warning ways in xxl_job_warn (statements in mybatis-mapper/XxlJobWarnMapper.xml).
 */
public interface XxlJobWarnDao {

    List<XxlJobWarn> findAll();

    int save(XxlJobWarn warn);

    int update(XxlJobWarn warn);

    int remove(@Param("id") int id);
}
