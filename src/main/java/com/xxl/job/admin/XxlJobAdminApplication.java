package com.xxl.job.admin;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The back end: the admin server with its job and task API, and the executor inside it.
 */
@SpringBootApplication(scanBasePackages = {"com.xxl.job", "com.belvefen.kduck.module"})
@MapperScan("com.xxl.job.admin.dao")
public class XxlJobAdminApplication {

    public static void main(String[] args) {
        SpringApplication.run(XxlJobAdminApplication.class, args);
    }
}
