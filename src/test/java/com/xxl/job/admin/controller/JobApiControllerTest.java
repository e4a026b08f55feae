/*
 * Posts to the endpoints executors call (callback, registry and registryRemove) on the running
 * admin, then checks the effect in the database through the DAOs and JdbcTemplate. A callback
 * writes a handle result onto an existing log row. A registry call stores a row whose value shows
 * up as the group's address list for as long as its update time is recent. Each test creates its
 * own log or group, using unique keys.
 */
package com.xxl.job.admin.controller;

import com.xxl.job.admin.XxlJobAdminApplication;
import com.xxl.job.admin.core.model.XxlJobGroup;
import com.xxl.job.admin.core.model.XxlJobLog;
import com.xxl.job.admin.dao.XxlJobGroupDao;
import com.xxl.job.admin.dao.XxlJobLogDao;
import com.xxl.job.admin.dao.XxlJobRegistryDao;
import com.xxl.job.core.biz.model.HandleCallbackParam;
import com.xxl.job.core.biz.model.RegistryParam;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The executor-facing endpoints: api/callback, api/registry, api/registryRemove.
 */
@SpringBootTest(classes = XxlJobAdminApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class JobApiControllerTest {

    @Autowired
    TestRestTemplate rest;
    @Autowired
    XxlJobLogDao logDao;
    @Autowired
    XxlJobGroupDao groupDao;
    @Autowired
    XxlJobRegistryDao registryDao;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void callback() {
        XxlJobLog log = new XxlJobLog();
        log.setTriggerTime(new Date());
        // Saving assigns the id that the callback refers to.
        logDao.save(log);
        // Handle code 500 and its message report a failed run. The asserts below show where they
        // land in the log row.
        List<HandleCallbackParam> params = List.of(new HandleCallbackParam(log.getId(), 0, 500, "test failed"));
        // Code 200 means the callback was accepted, even though the run it reports failed.
        assertEquals(200, rest.postForObject("/api/callback", params, Map.class).get("code"));
        XxlJobLog handled = logDao.load(log.getId());
        assertEquals(500, handled.getHandleCode());
        assertEquals("test failed", handled.getHandleMsg());
        assertNotNull(handled.getHandleTime());

        // No log has id -1, so the endpoint answers with a message instead of code 200.
        params = List.of(new HandleCallbackParam(-1, 0, 200, null));
        assertEquals("log item not found.", rest.postForObject("/api/callback", params, Map.class).get("msg"));
    }

    @Test
    void registry() {
        XxlJobGroup group = new XxlJobGroup();
        group.setAppname("test-auto-" + System.nanoTime());
        group.setTitle("test");
        groupDao.save(group);
        RegistryParam param = new RegistryParam("EXECUTOR", group.getAppname(), "http://127.0.0.1:3/");
        assertEquals(200, rest.postForObject("/api/registry", param, Map.class).get("code"));
        // The address list is derived from the registry row just written, not stored on the group.
        assertEquals("http://127.0.0.1:3/", groupDao.load(group.getId()).getAddressList());
        // findAll(90) returns the registry rows updated within the last 90 seconds.
        assertTrue(registryDao.findAll(90).stream().anyMatch(r -> r.getRegistryKey().equals(group.getAppname())));

        // older than 90 s: no longer an address, until the executor registers again
        jdbc.update("UPDATE xxl_job_registry SET update_time = DATE_ADD(NOW(), INTERVAL -100 SECOND) WHERE registry_key = ?", group.getAppname());
        // The row's update time now lies 100 seconds back, outside that window.
        assertNull(groupDao.load(group.getId()).getAddressList());
        // Registering again refreshes the existing row instead of adding one, as the count of 1
        // below shows.
        rest.postForObject("/api/registry", param, Map.class);
        assertEquals("http://127.0.0.1:3/", groupDao.load(group.getId()).getAddressList());
        assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM xxl_job_registry WHERE registry_key = ?", Integer.class, group.getAppname()));

        // registryRemove deletes the row, so the group has no address left.
        assertEquals(200, rest.postForObject("/api/registryRemove", param, Map.class).get("code"));
        assertNull(groupDao.load(group.getId()).getAddressList());
        // A blank registry value is refused before anything is stored.
        param.setRegistryValue(" ");
        assertEquals("Illegal Argument.", rest.postForObject("/api/registry", param, Map.class).get("msg"));
        groupDao.remove(group.getId());
    }
}
