package com.xxl.job.admin.dao;

import com.xxl.job.admin.core.model.XxlJobInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Jobs in xxl_job_info (statements in mybatis-mapper/XxlJobInfoMapper.xml).
 */
public interface XxlJobInfoDao {

    /**
     * Jobs of a group (jobGroup 0 = all), filtered by trigger status (-1 = any), description and author.
     */
    List<XxlJobInfo> pageList(@Param("offset") int offset, @Param("pagesize") int pagesize, @Param("jobGroup") int jobGroup,
                              @Param("triggerStatus") int triggerStatus, @Param("jobDesc") String jobDesc, @Param("author") String author);

    /**
     * Count of the jobs pageList would find with any trigger status.
     */
    int pageListCount(@Param("offset") int offset, @Param("pagesize") int pagesize, @Param("jobGroup") int jobGroup,
                      @Param("jobDesc") String jobDesc, @Param("author") String author);

    /**
     * Count of the jobs that use warning way id.
     */
    int pageLists(@Param("id") int id);

    int findAllCount();

    List<XxlJobInfo> findStarted();

    XxlJobInfo loadById(@Param("id") int id);

    int save(XxlJobInfo info);

    int update(XxlJobInfo info);

    int updateTriggerStatus(@Param("id") int id, @Param("triggerStatus") int triggerStatus);

    int delete(@Param("id") int id);
}
