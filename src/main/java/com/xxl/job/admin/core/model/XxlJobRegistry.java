/*
 * Holds one registration row as a mutable bean. JobApiController passes its three strings to the
 * registry DAO to update, insert or delete it, and refuses a request where any of them is null or
 * blank.
 */
package com.xxl.job.admin.core.model;

import java.util.Date;

/**
 * One registration: an executor (registryKey, its app name) at an address (registryValue), last seen at updateTime.
 */
public class XxlJobRegistry {

    private int id;
    /**
     * Required non-blank by the registry API, together with key and value.
     */
    private String registryGroup;
    private String registryKey;
    /**
     * The address part; with key and group it is passed in full to update, insert and delete.
     */
    private String registryValue;
    private Date updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRegistryGroup() {
        return registryGroup;
    }

    public void setRegistryGroup(String registryGroup) {
        this.registryGroup = registryGroup;
    }

    public String getRegistryKey() {
        return registryKey;
    }

    public void setRegistryKey(String registryKey) {
        this.registryKey = registryKey;
    }

    public String getRegistryValue() {
        return registryValue;
    }

    public void setRegistryValue(String registryValue) {
        this.registryValue = registryValue;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
