package com.xxl.job.admin.core.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;

/**
 * The admin's messages, read once from the UTF-8 file i18n/message.properties.
 */
public class I18nUtil {

    private static Properties prop = null;

    private static synchronized Properties loadI18nProp() {
        if (prop == null) {
            Properties loaded = new Properties();
            try (Reader reader = new InputStreamReader(new ClassPathResource("i18n/message.properties").getInputStream(), StandardCharsets.UTF_8)) {
                loaded.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException("i18n/message.properties unreadable", e);
            }
            prop = loaded;
        }
        return prop;
    }

    /**
     * The message of key, or the key itself when there is none.
     */
    public static String getString(String key) {
        return loadI18nProp().getProperty(key, key);
    }
}
