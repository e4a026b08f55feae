/*
 * A serializable triple naming one registration: a group, a key and a value. These are the same
 * three names that the registry DAO's save, update and delete methods take.
 */
package com.xxl.job.core.biz.model;

import java.io.Serializable;

/**
 * What an executor sends to the admin's api/registry and api/registryRemove.
 */
public class RegistryParam implements Serializable {
    private static final long serialVersionUID = 42L;

    private String registryGroup;
    private String registryKey;
    private String registryValue;

    /**
     * The no-argument constructor and setters let a deserializer fill the object one field at a
     * time.
     */
    public RegistryParam() {
    }

    public RegistryParam(String registryGroup, String registryKey, String registryValue) {
        this.registryGroup = registryGroup;
        this.registryKey = registryKey;
        this.registryValue = registryValue;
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
}
