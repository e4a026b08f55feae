/*
 * Marks methods with a runtime-visible annotation whose single flag, limit, can be read by
 * reflection while the application runs.
 */
package com.xxl.job.admin.controller.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限拦截
 * 
 * @ClassName: PermessionLimit
 * @Description: 	
 * 		作用于方法的注解
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface PermessionLimit {

	// Defaults to true, so a bare @PermessionLimit reports limit() as true.
	boolean limit() default true;

}
