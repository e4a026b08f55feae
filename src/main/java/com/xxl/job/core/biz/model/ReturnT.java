/*
 * A generic result holding a code, a message and content. The content constructor always sets code
 * 200 and leaves msg null, while the code-and-message constructor leaves content null.
 */
package com.xxl.job.core.biz.model;

import java.io.Serializable;

/**
 * Result of a call between admin and executor: code 200 is success, 500 failure.
 */
public class ReturnT<T> implements Serializable {
    public static final long serialVersionUID = 42L;

    public static final int SUCCESS_CODE = 200;
    public static final int FAIL_CODE = 500;

    /**
     * These instances are shared by every caller that returns them. Because the setters are
     * public, a change to either one is seen by all later users.
     */
    public static final ReturnT<String> SUCCESS = new ReturnT<String>(null);
    public static final ReturnT<String> FAIL = new ReturnT<String>(FAIL_CODE, null);

    private int code;
    private String msg;
    private T content;

    /**
     * Leaves code at 0, which is neither SUCCESS_CODE nor FAIL_CODE, until a setter or
     * deserializer fills it.
     */
    public ReturnT() {
    }

    public ReturnT(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ReturnT(T content) {
        this.code = SUCCESS_CODE;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "ReturnT [code=" + code + ", msg=" + msg + ", content=" + content + "]";
    }
}
