package com.xxl.job.core.enums;

/**
 * Registration timing: an executor beats every BEAT_TIMEOUT seconds and counts as dead after
 * DEAD_TIMEOUT.
 */
public class RegistryConfig {

    public static final int BEAT_TIMEOUT = 30;
    public static final int DEAD_TIMEOUT = BEAT_TIMEOUT * 3;

    public enum RegistType { EXECUTOR, ADMIN }
}
