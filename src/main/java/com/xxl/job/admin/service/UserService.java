package com.xxl.job.admin.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录service
 * 
 * @ClassName: UserService
 * @Description: 
 * 		定义login(登录)方法，ifLogin(是否登录)方法，logout(退出登录)方法
 */
public interface UserService {

	/**
	 * 登录
	 * 
	 * @param response
	 * @param username
	 * @param password
	 * @param ifRemember 是否记住我
	 * @return boolean
	 */
	public boolean login(HttpServletResponse response,String username, String password, boolean ifRemember);
	
	/**
	 * 登出
	 * 
	 * @param request
	 * @param response void
	 */
	public void logout(HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * 判断前端是否已经登录
	 * 
	 * @param request
	 * @return boolean
	 */
	public boolean ifLogin(HttpServletRequest request);
	
}
