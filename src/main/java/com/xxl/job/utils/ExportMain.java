/*
 * Exports job definitions from an XXL-JOB admin database into JSON files, one file per executor
 * group. main reads ./application.properties and opens a MyBatis session through
 * genSqlSessionFactory. It then lists the groups, keeps those matching the configured app names,
 * and fetches each group's jobs with the filter values as query parameters. convert turns
 * bean-type jobs into JobConfigInfo records, mapping route strategy, retries, status and schedule.
 * Each non-empty result is wrapped and written as pretty-printed JSON to a timestamped file in the
 * working directory, and the session is closed in main's finally block.
 */
package com.xxl.job.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.xxl.job.admin.core.cron.CronExpression;
import com.xxl.job.admin.core.model.XxlJobGroup;
import com.xxl.job.admin.core.model.XxlJobInfo;
import com.xxl.job.core.glue.GlueTypeEnum;
import com.xxl.job.utils.domain.ExecuteMode;
import com.xxl.job.utils.domain.ExportJobInfo;
import com.xxl.job.utils.domain.JobConfigInfo;
import com.xxl.job.utils.domain.JobMonitorInfo;
import com.xxl.job.utils.domain.JobType;
import com.xxl.job.utils.domain.JsonResourceWrapper;
import com.xxl.job.utils.domain.MonitorConfig;
import com.xxl.job.utils.domain.TimeConfig;
import com.xxl.job.utils.domain.TimeType;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class ExportMain {

    /**
     * An IOException or ParseException is printed and ends the run. ParseException comes from
     * convert when a stored cron expression cannot be parsed, so files already written for earlier
     * groups remain but later groups are not exported.
     */
    public static void main(String[] args) {

        SqlSession session = null;
        try {
            DefaultResourceLoader resourceLoader = new DefaultResourceLoader(null);
            // The "file:" prefix resolves against the process working directory, not the
            // classpath, so the tool must be started from the directory holding the properties
            // file.
            Resource resource = resourceLoader.getResource("file:./application.properties");
            if (resource == null || !resource.exists()) {
                System.out.println("资源配置文件不存在.");
                return;
            }

            Properties properties = new Properties();
            // Reading through a UTF-8 reader keeps non-ASCII values, such as job descriptions used
            // as filters, intact; Properties.load on a raw stream would decode them as ISO-8859-1.
            try (InputStreamReader reader = new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }

            SqlSessionFactory sqlSessionFactory = ExportMain.genSqlSessionFactory(properties);
            session = sqlSessionFactory.openSession();

            String appName = properties.getProperty("xxl-job.app-name");
            // xxl-job.app-name wins; xxl-job.filter.app-name is consulted only when the first is
            // missing or empty.
            if (!StringUtils.hasLength(appName)) {
                appName = properties.getProperty("xxl-job.filter.app-name");
            }
            String exportMode = properties.getProperty("export.mode");

            List<String> appNameList = null;
            // The value is split on commas without trimming, so "a,b" gives [a, b], while "a, b"
            // gives " b", which matches no group name.
            if (StringUtils.hasLength(appName)) {
                appNameList = Arrays.asList(StringUtils.delimitedListToStringArray(appName, ","));
            }

            // 过滤job配置
            String filterJobDesc = properties.getProperty("xxl-job.filter.job-desc");
            String filterAuthor = properties.getProperty("xxl-job.filter.author");
            String filterTriggerStatus = properties.getProperty("xxl-job.filter.trigger-status");
            String filterPageStart = properties.getProperty("xxl-job.filter.page-start");
            String filterPageSize = properties.getProperty("xxl-job.filter.page-size");

            List<XxlJobGroup> jobGroups = session.selectList("com.xxl.job.admin.dao.XxlJobGroupDao.findAll");
            if (jobGroups != null) {
                for (XxlJobGroup jobGroup : jobGroups) {
                    // When no app name is configured, appNameList stays null and every group is
                    // exported.
                    if (appNameList != null && !CollectionUtils.contains(appNameList.iterator(), jobGroup.getAppname())) {
                        continue;
                    }
                    System.out.println("<" + jobGroup.getAppname() + "> start export job...");

                    Map<String, Object> param = new HashMap<>();
                    param.put("jobGroup", jobGroup.getId());
                    if (StringUtils.hasLength(filterAuthor)) {
                        param.put("author", filterAuthor);
                    }
                    if (StringUtils.hasLength(filterJobDesc)) {
                        param.put("jobDesc", filterJobDesc);
                    }

                    // Each numeric filter is used only when its value is all digits, otherwise it
                    // takes a default: "5" becomes 5, while "" or "-1" falls back to -1 for
                    // triggerStatus, 0 for offset and Integer.MAX_VALUE for pagesize.
                    if (com.mysql.cj.util.StringUtils.isStrictlyNumeric(filterTriggerStatus)) {
                        param.put("triggerStatus", Integer.parseInt(filterTriggerStatus));
                    } else {
                        param.put("triggerStatus", -1);
                    }

                    if (com.mysql.cj.util.StringUtils.isStrictlyNumeric(filterPageStart)) {
                        param.put("offset", Integer.parseInt(filterPageStart));
                    } else {
                        param.put("offset", 0);
                    }

                    if (com.mysql.cj.util.StringUtils.isStrictlyNumeric(filterPageSize)) {
                        param.put("pagesize", Integer.parseInt(filterPageSize));
                    } else {
                        param.put("pagesize", Integer.MAX_VALUE);
                    }

                    List<XxlJobInfo> jobInfoList = session.selectList("com.xxl.job.admin.dao.XxlJobInfoDao.pageList", param);

                    if (!CollectionUtils.isEmpty(jobInfoList)) {
                        // jobInfoList holds every job the query returned, and convert decides
                        // which of them are exported.
                        ExportJobInfo exportJobInfo = convert(jobGroup.getAppname(), jobInfoList, properties);
                        // The wrapper is given the kind reported by exportJobInfo as its first
                        // argument, and the JSON text is encoded as UTF-8 bytes.
                        byte[] content = JSON.toJSONString(new JsonResourceWrapper(exportJobInfo.kind(), exportJobInfo), SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8);
                        // For group "demo" the file is xxljob_demo_<epoch millis>.json in the
                        // working directory, so a rerun creates a new file instead of overwriting
                        // an earlier export.
                        try (FileOutputStream outputStream = new FileOutputStream(new File("xxljob_" + jobGroup.getAppname() + "_" + System.currentTimeMillis() + ".json"))) {
                            outputStream.write(content);
                            outputStream.flush();
                        }
                    }

                    // The reported size counts all fetched rows, including those that convert
                    // leaves out of the file.
                    System.out.println("<" + jobGroup.getAppname() + "> finish export job size<" + jobInfoList.size() + ">");

                }
            } else {
                System.out.println("no job group found.");
            }

            System.out.println("export finished.");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the session even when a group fails part way through.
            if (session != null) {
                session.close();
            }
        }

    }

    /**
     * Only jobs whose glue type matches BEAN are converted, and the others are dropped without
     * notice, so the returned list can be shorter than the input.
     */
    private static ExportJobInfo convert(String appName, List<XxlJobInfo> list, Properties properties) throws ParseException {

        ExportJobInfo exportJobInfo = new ExportJobInfo();
        exportJobInfo.setAppName(appName);

        List<JobConfigInfo> jobConfigInfoList = new ArrayList<>();
        // xxl-job.default.job-status overrides each job's stored trigger status only when it is
        // exactly 0 or 1; any other value keeps the job's own status.
        String defaultJobStatus = properties.getProperty("xxl-job.default.job-status");
        for (XxlJobInfo jobInfo : list) {
            GlueTypeEnum type = GlueTypeEnum.match(jobInfo.getGlueType());

            JobType jobType = null;
            if (GlueTypeEnum.BEAN.equals(type)) {
                jobType = JobType.XXLJOB;

                JobConfigInfo jobConfigInfo = new JobConfigInfo();
                jobConfigInfo.setName(jobInfo.getJobDesc());
                jobConfigInfo.setDescription(jobInfo.getJobDesc());

                ExecuteMode executeMode = ExecuteMode.STANDALONE;
                // Every route strategy other than SHARDING_BROADCAST maps to standalone execution.
                if ("SHARDING_BROADCAST".equals(jobInfo.getExecutorRouteStrategy())) {
                    executeMode = ExecuteMode.BROADCAST;
                }

                jobConfigInfo.setExecuteMode(executeMode.getKey());
                // Concurrency 1 and an attempt interval of 60 are fixed for every exported job,
                // while the retry count is carried over from the job.
                jobConfigInfo.setMaxConcurrency(1);
                jobConfigInfo.setAttemptInterval(60);
                jobConfigInfo.setParameters(jobInfo.getExecutorParam());
                jobConfigInfo.setMaxAttempt(jobInfo.getExecutorFailRetryCount());
                jobConfigInfo.setJobType(jobType.getKey());
                if (com.mysql.cj.util.StringUtils.isStrictlyNumeric(defaultJobStatus) && (Integer.parseInt(defaultJobStatus) == 0 || Integer.parseInt(defaultJobStatus) == 1)) {
                    jobConfigInfo.setStatus(Integer.parseInt(defaultJobStatus));
                } else {
                    jobConfigInfo.setStatus(jobInfo.getTriggerStatus());
                }

                TimeConfig timeConfig = new TimeConfig();
                String scheduleType = jobInfo.getScheduleType();
                // Schedule types other than CRON and FIX_RATE leave the TimeConfig with no type or
                // expression set.
                TimeType timeType = TimeType.NONE;
                String timeExpression = jobInfo.getScheduleConf();

                if ("CRON".equals(scheduleType)) {
                    timeType = TimeType.CRON;

                    CronExpression cronExpression = new CronExpression(timeExpression);

                    Date now = new Date();
                    Date nextDate = cronExpression.getTimeAfter(now);
                    Date next2Date = nextDate != null ? cronExpression.getTimeAfter(nextDate) : null;

                    /**
                     * 根据相邻两次触发的时间间隔判断，间隔小于 1分钟的任务转化成 second-delay 模式
                     */
                    if (nextDate != null && next2Date != null) {
                        // The millisecond difference is divided by 1000, so the interval is in
                        // whole seconds.
                        int interval = (int) ((next2Date.getTime() - nextDate.getTime()) / 1000);

                        if (interval < 60) {
                            timeConfig.setTimeType(TimeType.SECOND_DELAY.getValue());
                            timeConfig.setTimeExpression(String.valueOf(interval));
                        } else {
                            timeConfig.setTimeType(TimeType.CRON.getValue());
                            timeConfig.setTimeExpression(timeExpression);
                        }
                    } else {
                        // Kept as cron when the expression has fewer than two future fire times,
                        // e.g. one limited to a past year.
                        timeConfig.setTimeType(TimeType.CRON.getValue());
                        timeConfig.setTimeExpression(timeExpression);
                    }

                } else if ("FIX_RATE".equals(scheduleType)) {
                    // The schedule conf is read as whole seconds: "30" is raised to "60", while
                    // "120" is kept. A non-integer value throws NumberFormatException, which main
                    // does not catch.
                    if (Integer.parseInt(timeExpression) < 60) {
                        /**
                         * 如果时间小于 1分钟，按照 1分钟的仿真导入
                         */
                        timeExpression = "60";
                    }

                    timeType = TimeType.FIXED_RATE;
                    timeConfig.setTimeType(timeType.getValue());
                    timeConfig.setTimeExpression(timeExpression);
                }

                jobConfigInfo.setTimeConfig(timeConfig);

                JobMonitorInfo jobMonitorInfo = new JobMonitorInfo();
                MonitorConfig monitorConfig = new MonitorConfig();
                monitorConfig.setTimeout(jobInfo.getExecutorTimeout());

                jobMonitorInfo.setMonitorConfig(monitorConfig);
                jobConfigInfo.setJobMonitorInfo(jobMonitorInfo);

                // Content type 2 marks a script glue type and 1 any other type.
                jobConfigInfo.setContentType(type.isScript() ? 2 : 1);

                if (JobType.XXLJOB.equals(jobType)) {
                    // For handler demoJobHandler this gives {"jobHandler":"demoJobHandler"}, with
                    // the name inserted verbatim and no JSON escaping.
                    String content = "{\"jobHandler\":\"" + jobInfo.getExecutorHandler() + "\"}";
                    jobConfigInfo.setContent(content);
                    jobConfigInfo.setPriority(1);

                } else {
                    jobConfigInfo.setContent(jobInfo.getGlueSource());
                }

                jobConfigInfoList.add(jobConfigInfo);
            }
        }

        exportJobInfo.setJobConfigInfo(jobConfigInfoList);

        return exportJobInfo;
    }

    private static SqlSessionFactory genSqlSessionFactory(Properties properties) throws IOException {
        String url = properties.getProperty("datasource.url");
        String username = properties.getProperty("datasource.username");
        String password = properties.getProperty("datasource.password");
        String className = properties.getProperty("datasource.driver-class-name");

        HikariDataSource dataSource = DataSourceBuilder.create(null)
                .type(HikariDataSource.class)
                .driverClassName(className)
                .url(url)
                .username(username)
                .password(password).build();

        Configuration configuration = new Configuration();
        // The export only runs selects, so sessions from this JDBC transaction factory never need
        // a commit.
        configuration.setEnvironment(new Environment("mybatis.environment", new JdbcTransactionFactory(), dataSource));

        ResourcePatternResolver resourceResolver = new PathMatchingResourcePatternResolver();
        Resource[] mapperLocations = resourceResolver.getResources("classpath:/mybatis-mapper/*Mapper.xml");

        for (Resource mapperLocation : mapperLocations) {
            if (mapperLocation == null) {
                continue;
            }

            // The shared SQL fragment map lets one mapper file include fragments from another, and
            // the resource description serves as the id MyBatis uses to skip a file loaded twice
            // and to label parse errors.
            XMLMapperBuilder xmlMapperBuilder = new XMLMapperBuilder(mapperLocation.getInputStream(),
                    configuration,
                    mapperLocation.toString(),
                    configuration.getSqlFragments());
            xmlMapperBuilder.parse();
        }

        return new SqlSessionFactoryBuilder().build(configuration);
    }
}
