/*
 * Contract for a result code: a code string paired with its message text.
 */
package com.xxl.job.admin.feign;

public interface IResultCode {

	public String getCode();
	
	public String getMsg();
}
