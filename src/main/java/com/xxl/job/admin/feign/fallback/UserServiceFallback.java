/*
 * Replacement feign implementation used when a user lookup fails: it logs the requested name and
 * returns a failed JsonResult instead of throwing.
 */
package com.xxl.job.admin.feign.fallback;

import com.xxl.job.admin.feign.JsonResult;
import com.xxl.job.admin.feign.LoginUserInfo;
import com.xxl.job.admin.feign.UserServiceFeign;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 获取用户信息失败时的降级处理类
 * 
 * @ClassName: UserServiceFallback
 */
@Component
public class UserServiceFallback implements UserServiceFeign {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	public JsonResult<LoginUserInfo> findUser(String username,String from) {
		logger.error("feign Client获取用户失败：{}", username);
		// Data is null and the code is FAILED, so UserServiceImpl's success-code check turns this
		// into a rejected login.
		return JsonResult.failed("获取用户失败");
	}

}
