/*
 * Generic serializable response envelope carrying a code, a message and a typed data payload. The
 * static factories take the code and message from JsonResultCode's SUCCESS or FAILED entries. The
 * ok() method tells a caller whether a received result carries the success code.
 */
package com.xxl.job.admin.feign;

import java.io.Serializable;

/**
 * json返回结果结构
 * 
 * @ClassName: JsonResult
 * @Description: 
 * 		json返回结果结构
 * 		
 * @param <T>
 */
public class JsonResult<T> implements Serializable {
	// 序列号，实现序列化接口
	private static final long serialVersionUID = -6182990737939427483L;
	// 返回状态码
	private String code;
	// 返回信息
	private String message;
	// 返回数据
	private T data;

	/**
	 * The no-arg constructor plus the setters let a deserializer build an instance field by field.
	 */
	public JsonResult() {

	}

	public JsonResult(String code, String message, T t) {
		super();
		this.code = code;
		this.message = message;
		this.data = t;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public final static <T> JsonResult<T> set(String code, String message, T data) {
		return new JsonResult<T>(code, message, data);
	}
	/**
	 * 废弃该方法
	 * 
	 * @Title: set
	 * @Description: 
	 * 		set方法，返回固定的状态码
	 * 		
	 * @param data
	 * @return JsonResult<T>
	 */
	@Deprecated
	public final static <T> JsonResult<T> set(T data) {
		// Gives the same result as ok(T).
		return new JsonResult<T>(JsonResultCode.SUCCESS.getCode(), JsonResultCode.SUCCESS.getMsg(), data);
	}

	public final static <T> JsonResult<T> ok(T data) {
		return new JsonResult<T>(JsonResultCode.SUCCESS.getCode(), JsonResultCode.SUCCESS.getMsg(), data);
	}

	/**
	 * Keeps the success code but replaces the standard message with msg.
	 */
	public final static <T> JsonResult<T> ok(String msg, T data) {
		return new JsonResult<T>(JsonResultCode.SUCCESS.getCode(), msg, data);
	}

	public final static <T> JsonResult<T> failed(String msg) {
		return new JsonResult<T>(JsonResultCode.FAILED.getCode(), msg, null);
	}
	/**
	 * The message comes from e.getMessage(), which is null for exceptions created without one;
	 * data is always null.
	 */
	public final static <T> JsonResult<T> failed(Throwable e) {
		return new JsonResult<T>(JsonResultCode.FAILED.getCode(), e.getMessage(), null);
	}

	/**
	 * Compares from the constant side, so a null code yields false rather than an exception.
	 */
	public boolean ok() {
		return JsonResultCode.SUCCESS.getCode().equals(this.code);
	}

	@Override
	public String toString() {
		return "JsonResult [code=" + code + ", message=" + message + ", data=" + data + "]";
	}
	
	

}
