/*
 * Holds one executor group as a mutable bean. It stores the values only: it neither parses
 * addressList nor checks that addressType and addressList agree.
 */
package com.xxl.job.admin.core.model;

import java.util.Date;

/**
 * An executor group: addressType 0 takes its addresses from the executors' registration, 1 from the addressList given.
 */
public class XxlJobGroup {

    private int id;
    private String appname;
    private String title;
    /**
     * A primitive int, so an unset value reads as 0, which is the registration-based type.
     */
    private int addressType;
    /**
     * Kept as one unparsed string; with addressType 0 it is not the source of the addresses.
     */
    private String addressList;
    private Date updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAddressType() {
        return addressType;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public String getAddressList() {
        return addressList;
    }

    public void setAddressList(String addressList) {
        this.addressList = addressList;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
