/*
 * Drives the save, update, list and remove handlers under /jobwarningway with JSON bodies, then
 * reads xxl_job_warn through JdbcTemplate to check the stored columns. Each test instance uses an
 * author with a nanoTime suffix, so the queries match only its own rows. One test takes two
 * warning ways through their life, including a refused removal while a job's warn_id points at
 * one. The other sends a blank author, a 65-character author, order 0, and bodies with no mail and
 * no DingTalk token, or only an empty mail address, and checks each refusal message.
 */
package com.xxl.job.admin.controller;

import static org.junit.jupiter.api.Assertions.*;

import com.xxl.job.admin.XxlJobAdminApplication;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The warning ways under jobwarningway over HTTP, on xxl_job_warn.
 */
@SpringBootTest(classes = XxlJobAdminApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class JobWarningWayControllerTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbc;
    /**
     * JUnit creates a new instance for each test method, so each test gets its own author value.
     */
    final String author = "test-" + System.nanoTime();

    /**
     * The body is a raw string, so the content type must be set explicitly. Otherwise it would go
     * out as plain text instead of JSON.
     */
    Map<?, ?> post(String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForObject("/jobwarningway/" + path, new HttpEntity<>(json, headers), Map.class);
    }

    @Test
    void savesUpdatesListsAndRemovesWarningWays() {
        // Two ways are saved, so the list check can find the second one and the removal leaves one
        // behind to delete by hand.
        for (String name : List.of(author, author + "b")) {
            assertEquals(200, post("save", "{\"author\":\"" + name + "\",\"order\":1,\"mail\":{\"addr\":\"a@b.c\"}}").get("code"));
        }
        // The id is looked up by author because the save response is not used for it.
        int id = jdbc.queryForObject("SELECT id FROM xxl_job_warn WHERE author = ?", Integer.class, author);
        // The update sends order 2 and a DingTalk token, with no mail.
        assertEquals(200, post("update", "{\"id\":" + id + ",\"author\":\"" + author + "\",\"order\":2,\"dingTalk\":{\"accessToken\":\"t\"}}").get("code"));
        assertEquals(Map.of("warn_order", 2, "dingtalk_access_token", "t"),
                jdbc.queryForMap("SELECT warn_order, dingtalk_access_token FROM xxl_job_warn WHERE id = ?", id));
        assertTrue(rest.getForObject("/jobwarningway", String.class).contains(author + "b"));

        // A job row whose warn_id points at the way blocks its removal.
        jdbc.update("INSERT INTO xxl_job_info (job_group, job_desc, glue_type, warn_id) VALUES (0, 'test', 'BEAN', ?)", id);
        assertEquals("拒绝删除，该告警方式使用中", rest.getForObject("/jobwarningway/remove?id=" + id, Map.class).get("msg"));
        jdbc.update("DELETE FROM xxl_job_info WHERE warn_id = ?", id);
        // Once that job row is gone, the removal succeeds.
        assertEquals(200, rest.getForObject("/jobwarningway/remove?id=" + id, Map.class).get("code"));
        jdbc.update("DELETE FROM xxl_job_warn WHERE author = ?", author + "b");
    }

    @Test
    void refusesIncompleteWarningWays() {
        // A shared non-empty mail, so that only the field under test can fail.
        String mail = ",\"mail\":{\"addr\":\"a\"}}";
        assertEquals("请输入author", post("save", "{\"author\":\" \",\"order\":1" + mail).get("msg"));
        // 65 characters is one over the 64 limit. Update applies the same checks as save.
        assertEquals("负责人长度限制为1~64", post("update", "{\"author\":\"" + "a".repeat(65) + "\",\"order\":1" + mail).get("msg"));
        assertEquals("请输入排序", post("save", "{\"author\":\"a\",\"order\":0" + mail).get("msg"));
        assertEquals("邮件地址与钉钉token不能同时为空", post("update", "{\"author\":\"a\",\"order\":1}").get("msg"));
        // A mail object with an empty addr counts the same as no mail at all.
        assertEquals("邮件地址与钉钉token不能同时为空", post("save", "{\"author\":\"a\",\"order\":1,\"mail\":{\"addr\":\"\"}}").get("msg"));
    }
}
