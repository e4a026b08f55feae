/*
 * Holds a shared list of thread ids marked for stopping. setThreadId adds an id, and isStopJob
 * checks the jobThreadId field of a JSON parameter against the list and consumes the match. Both
 * methods lock the class, so marking and checking never interleave.
 */
package com.xxl.job.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadIdUtils {
    private static Logger logger = LoggerFactory.getLogger(ThreadIdUtils.class);

    private static List<String> threadIdList = new ArrayList<>();

    public synchronized static void setThreadId(String threadId) {
        threadIdList.add(threadId);
    }

    /**
     * JSON that is not an object, or a parse error, gives false. Each mark answers true once,
     * because remove drops one occurrence, so an id marked twice answers true twice.
     */
    public synchronized static boolean isStopJob(String param) {
        try {
            Object object = JSON.parse(param);
            if (!(object instanceof JSONObject)) {
                return false;
            }
            JSONObject jsonObj = (JSONObject) object;

            String threadId = jsonObj.getString("jobThreadId");
            if (!threadIdList.contains(threadId)) {
                return false;
            }

            threadIdList.remove(threadId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
