/*
 * Declarative HTTP client that fetches a user record by name. Spring Cloud builds the
 * implementation from this interface, takes the base URL from a configuration placeholder and
 * routes failed calls to UserServiceFallback.
 */
package com.xxl.job.admin.feign;

import com.xxl.job.admin.feign.fallback.UserServiceFallback;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * 获取用户信息
 * 
 * @ClassName: UserServiceFeign
 */
@FeignClient(value="oaa-interface", url = "${uenpay_oaa_gateway_url}",fallback=UserServiceFallback.class)
public interface UserServiceFeign {

	/**
	 * Sends GET /user/fetch/{username} with the caller-supplied value in the "from" request
	 * header; UserServiceImpl always passes "UEN".
	 */
	@GetMapping("/user/fetch/{username}")
	public JsonResult<LoginUserInfo> findUser(@PathVariable("username") String username,@RequestHeader("from") String from);
}
