CREATE TABLE IF NOT EXISTS xxl_job_group (
  id int(11) NOT NULL AUTO_INCREMENT,
  app_name varchar(64) NOT NULL,
  title varchar(32) NOT NULL,
  address_type tinyint(4) NOT NULL DEFAULT 0,
  address_list text,
  update_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS xxl_job_info (
  id int(11) NOT NULL AUTO_INCREMENT,
  job_group int(11) NOT NULL,
  job_desc varchar(255) NOT NULL,
  add_time datetime DEFAULT NULL,
  update_time datetime DEFAULT NULL,
  author varchar(64) DEFAULT NULL,
  alarm_email varchar(255) DEFAULT NULL,
  schedule_type varchar(50) NOT NULL DEFAULT 'CRON',
  schedule_conf varchar(128) DEFAULT NULL,
  executor_route_strategy varchar(50) DEFAULT NULL,
  executor_handler varchar(255) DEFAULT NULL,
  executor_param varchar(512) DEFAULT NULL,
  executor_block_strategy varchar(50) DEFAULT NULL,
  executor_timeout int(11) NOT NULL DEFAULT 0,
  executor_fail_retry_count int(11) NOT NULL DEFAULT 0,
  glue_type varchar(50) NOT NULL,
  glue_source mediumtext,
  child_jobid varchar(255) DEFAULT NULL,
  trigger_status tinyint(4) NOT NULL DEFAULT 0,
  warn_id int(11) DEFAULT NULL,
  job_code varchar(64) DEFAULT NULL,
  job_name varchar(255) DEFAULT NULL,
  job_type tinyint(4) DEFAULT NULL,
  tmp_job_config varchar(1024) DEFAULT NULL,
  fail_alarm tinyint(4) NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS xxl_job_log (
  id bigint(20) NOT NULL AUTO_INCREMENT,
  job_group int(11) NOT NULL,
  job_id int(11) NOT NULL,
  executor_address varchar(255) DEFAULT NULL,
  executor_handler varchar(255) DEFAULT NULL,
  executor_param varchar(512) DEFAULT NULL,
  executor_sharding_param varchar(20) DEFAULT NULL,
  executor_fail_retry_count int(11) NOT NULL DEFAULT 0,
  trigger_time datetime DEFAULT NULL,
  trigger_code int(11) NOT NULL DEFAULT 0,
  trigger_msg text,
  handle_time datetime DEFAULT NULL,
  handle_code int(11) NOT NULL DEFAULT 0,
  handle_msg text,
  alarm_status tinyint(4) NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY I_trigger_time (trigger_time),
  KEY I_handle_code (handle_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS xxl_job_log_archive LIKE xxl_job_log;

CREATE TABLE IF NOT EXISTS xxl_job_registry (
  id int(11) NOT NULL AUTO_INCREMENT,
  registry_group varchar(50) NOT NULL,
  registry_key varchar(255) NOT NULL,
  registry_value varchar(255) NOT NULL,
  update_time datetime DEFAULT NULL,
  PRIMARY KEY (id),
  KEY i_g_k_v (registry_group, registry_key, registry_value)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS xxl_job_warn (
  id int(11) NOT NULL AUTO_INCREMENT,
  author varchar(64) NOT NULL,
  warn_order int(11) NOT NULL,
  mail_addr varchar(255) DEFAULT NULL,
  dingtalk_access_token varchar(255) DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
