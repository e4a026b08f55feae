/*
 * Extends IJobHandler with abstract accessors for a boolean next flag and a last message, which
 * can be replaced or appended, plus a deprecated stop hook.
 */
package com.xxl.job.core.handler;

public abstract class BaseJobHandler extends IJobHandler {

    public abstract boolean isNext();

    public abstract void setNext(boolean next);

    public abstract String getLastMessage();

    public abstract void setLastMessage(String lastMessage);

    public abstract void setLastMessage(boolean append, String lastMessage);

    /**
     * 闲置
     */
    @Deprecated
    public abstract void stop();

}
