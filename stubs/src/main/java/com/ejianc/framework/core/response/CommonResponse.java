// Stand-in for the outside framework's CommonResponse (not this project's code): the response
// envelope the job API answers in, with code (0 success, 1 error), msg and data.
package com.ejianc.framework.core.response;

public class CommonResponse<T> {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;

    private int code;
    private String msg;
    private T data;

    public CommonResponse() {
    }

    public CommonResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> CommonResponse<T> success(T data) {
        return new CommonResponse<T>(SUCCESS, "success", data);
    }

    public static <T> CommonResponse<T> success(String msg, T data) {
        return new CommonResponse<T>(SUCCESS, msg, data);
    }

    public static <T> CommonResponse<T> error(String msg) {
        return new CommonResponse<T>(ERROR, msg, null);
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
