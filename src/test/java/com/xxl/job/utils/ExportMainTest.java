/*
 * Runs ExportMain and TestMain as separate java processes, each in a fresh temporary folder, with
 * this JVM's executable and classpath, and checks what they print or write. export writes an
 * application.properties there pointing at the test database, runs ExportMain and parses the
 * single xxljob_<app>_<digits>.json it leaves. group and job insert rows through the admin DAOs,
 * and describe flattens one exported job into a string for comparison. The export test creates its
 * groups and jobs first and deletes them in finally, so the child process sees them in the same
 * database.
 */
package com.xxl.job.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xxl.job.admin.XxlJobAdminApplication;
import com.xxl.job.admin.core.model.XxlJobGroup;
import com.xxl.job.admin.core.model.XxlJobInfo;
import com.xxl.job.admin.dao.XxlJobGroupDao;
import com.xxl.job.admin.dao.XxlJobInfoDao;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * ExportMain and TestMain run as a user runs them: a java process in a folder of its own.
 */
@SpringBootTest(classes = XxlJobAdminApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class ExportMainTest {

    /**
     * The datasource url of the application Spring starts here, handed to the child process so
     * both use one database.
     */
    @Value("${spring.datasource.url}")
    private String url;
    @Autowired
    private XxlJobGroupDao groupDao;
    @Autowired
    private XxlJobInfoDao infoDao;

    static String run(Path dir, Class<?> main) throws Exception {
        File out = dir.resolve("out.txt").toFile();
        // The working folder is dir, which the child reads application.properties from; UTF-8
        // keeps its Chinese output comparable, and stderr is merged into out.txt.
        Process process = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-Dfile.encoding=UTF-8",
                "-cp", System.getProperty("java.class.path"), main.getName())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
        // Fails if the child has not ended within 60 s.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return Files.readString(out.toPath());
    }

    /** The one file's content. */
    JSONObject export(String settings, String app) throws Exception {
        Path dir = Files.createTempDirectory("test");
        // The user name and MySQL driver are fixed; settings adds further lines after them.
        Files.writeString(dir.resolve("application.properties"), "datasource.url=" + url + "\ndatasource.username=root\n"
                + "datasource.driver-class-name=com.mysql.cj.jdbc.Driver\n" + settings);
        run(dir, ExportMain.class);
        File[] files = dir.toFile().listFiles((d, name) -> name.endsWith(".json"));
        // Exactly one JSON file must appear; the first export asks for two app names and expects
        // one file named after the first.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("xxljob_" + app + "_\\d+\\.json"));
        return JSON.parseObject(Files.readString(files[0].toPath())).getJSONObject("content");
    }

    int group(String app) {
        XxlJobGroup group = new XxlJobGroup();
        group.setAppname(app);
        group.setTitle("test");
        groupDao.save(group);
        // The id is read back from the object after save.
        return group.getId();
    }

    int job(int group, String desc, String type, String conf, String route, String glueType) {
        XxlJobInfo job = new XxlJobInfo();
        job.setJobGroup(group);
        job.setJobDesc(desc);
        job.setScheduleType(type);
        job.setScheduleConf(conf);
        job.setExecutorRouteStrategy(route);
        // Every job gets the handler h4Handler, which then appears in the exported content.
        job.setExecutorHandler("h4Handler");
        job.setGlueType(glueType);
        infoDao.save(job);
        return job.getId();
    }

    /**
     * Example: the FIX_RATE job exports as "rate30 standalone 3 60 1" (name, executeMode,
     * timeType, timeExpression, status).
     */
    static String describe(Object o) {
        JSONObject job = (JSONObject) o, time = job.getJSONObject("timeConfig");
        return job.getString("name") + " " + job.getString("executeMode") + " " + time.getIntValue("timeType") + " "
                + time.getString("timeExpression") + " " + job.getIntValue("status");
    }

    @Test
    void exportMain() throws Exception {
        // With no application.properties in its folder, ExportMain prints the message that the
        // resource file is missing.
        assertTrue(run(Files.createTempDirectory("test"), ExportMain.class).contains("资源配置文件不存在."));
        // The timestamp keeps these app names apart from groups already in the database.
        String app = "test-export-" + System.currentTimeMillis();
        int[] groups = {group(app + "a"), group(app + "b"), group(app + "c")};
        // Group a holds three BEAN jobs and one GLUE_SHELL job that the export leaves out; group
        // b's one job is exported separately.
        int[] jobs = {job(groups[0], "every10s", "CRON", "0/10 * * * * ?", null, "BEAN"),
                job(groups[0], "noon", "CRON", "0 0 12 * * ?", "SHARDING_BROADCAST", "BEAN"),
                job(groups[0], "rate30", "FIX_RATE", "30", null, "BEAN"),
                job(groups[0], "shell", "CRON", "0 0 12 * * ?", null, "GLUE_SHELL"),
                job(groups[1], "b", "CRON", "0 0 12 * * ?", null, "BEAN")};
        try {
            // groups a (3 BEAN jobs) and c (no jobs) asked for, every status set to 1
            JSONObject a = export("xxl-job.app-name=" + app + "a," + app + "c\nxxl-job.default.job-status=1", app + "a");
            // Traced: CRON every 10 s gives type 4 with "10", the noon CRON with
            // SHARDING_BROADCAST gives broadcast with type 1 and the cron kept, FIX_RATE 30 gives
            // type 3 with "60", a null route gives standalone, and every status is 1. Sorting
            // makes the comparison independent of export order.
            assertEquals(Arrays.asList("every10s standalone 4 10 1", "noon broadcast 1 0 0 12 * * ? 1", "rate30 standalone 3 60 1"),
                    a.getJSONArray("jobConfigInfo").stream().map(ExportMainTest::describe).sorted().collect(Collectors.toList()));
            JSONObject first = a.getJSONArray("jobConfigInfo").getJSONObject(0);
            // All jobs share one handler, so whichever comes first shows the same jobType and
            // content.
            assertEquals("xxljob {\"jobHandler\":\"h4Handler\"}", first.getString("jobType") + " " + first.getString("content"));
            // a status other than 0 or 1 keeps the job's own
            JSONObject b = export("xxl-job.app-name=" + app + "b\nxxl-job.default.job-status=2", app + "b");
            assertEquals(0, b.getJSONArray("jobConfigInfo").getJSONObject(0).getIntValue("status"));
        } finally {
            // Jobs are removed before their groups.
            Arrays.stream(jobs).forEach(infoDao::delete);
            Arrays.stream(groups).forEach(groupDao::remove);
        }
    }

    @Test
    void testMain() throws Exception {
        // TestMain must print exactly these four cron expressions in this order, one per line; any
        // other output line breaks the comparison.
        assertEquals(Arrays.asList("0 0/1 9 4 5 ? 2023-2023", "0 0/1 * 5,6 6 ? 2023-2023", "0 0/1 * 20,21 6 ? 2023-2023",
                "* * * * * ? 2016-2017"), Arrays.asList(run(Files.createTempDirectory("test"), TestMain.class).split("\n")));
    }
}
