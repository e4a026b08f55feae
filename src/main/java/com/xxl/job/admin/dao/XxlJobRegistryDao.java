package com.xxl.job.admin.dao;

import com.xxl.job.admin.core.model.XxlJobRegistry;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Executor registrations in xxl_job_registry.
 */
public interface XxlJobRegistryDao {

    /**
     * Registrations updated in the last timeout seconds.
     */
    List<XxlJobRegistry> findAll(@Param("timeout") int timeout);

    /**
     * Refreshes the update time of a registration; 0 when there is none.
     */
    int registryUpdate(@Param("registryGroup") String registryGroup, @Param("registryKey") String registryKey,
                       @Param("registryValue") String registryValue);

    int registrySave(@Param("registryGroup") String registryGroup, @Param("registryKey") String registryKey,
                     @Param("registryValue") String registryValue);

    int registryDelete(@Param("registryGroup") String registryGroup, @Param("registryKey") String registryKey,
                       @Param("registryValue") String registryValue);
}
