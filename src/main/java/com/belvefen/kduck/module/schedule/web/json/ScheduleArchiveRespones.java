package com.belvefen.kduck.module.schedule.web.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * 日志归档的应答：无内容，答为 {}（注解让 Jackson 把这个空类写成空对象）。
 */
@JsonAutoDetect
public class ScheduleArchiveRespones {
}
