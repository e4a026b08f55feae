/*
 * Spring component that answers the enabled query by parsing the xxl.enabled property as a
 * boolean.
 */
package com.xxl.job.core.executor.impl;

import com.xxl.job.core.executor.XxlJobEnabledService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class XxlJobEnabledServiceImpl implements XxlJobEnabledService {
    @Value("${xxl.enabled}")
    private String xxlEnabled;

    @Override
    public boolean isXxlEnabled(){
        // Only "true", in any letter case, gives true; null, empty or any other text gives false.
        return Boolean.valueOf(xxlEnabled);
    }
}
