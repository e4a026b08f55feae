/*
 * Carries JSON between the admin and the executor. postBody serialises a request with fastjson,
 * posts it, and maps the answer onto a typed ReturnT; read drains a stream into a UTF-8 string.
 * postBody turns every failure into a FAIL ReturnT rather than throwing, so callers such as the
 * registry beat and the callbacks only check the code.
 */
package com.xxl.job.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.xxl.job.core.biz.model.ReturnT;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON over HTTP between admin and executor; the access token travels in a header.
 */
public class XxlJobRemotingUtil {
    public static final String XXL_JOB_ACCESS_TOKEN = "XXL-JOB-ACCESS-TOKEN";

    /**
     * Posts body as JSON to url and reads the answer as a ReturnT; a failure of the call becomes a
     * FAIL with its message.
     */
    public static <T> ReturnT<T> postBody(String url, String accessToken, int timeoutSeconds, Object body, TypeReference<ReturnT<T>> returnType) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The connect timeout is fixed at 3 seconds; timeoutSeconds only bounds the wait for
            // the answer, so 3 gives a 3000 ms read timeout.
            connection.setConnectTimeout(3 * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (accessToken != null && !accessToken.trim().isEmpty()) {
                connection.setRequestProperty(XXL_JOB_ACCESS_TOKEN, accessToken);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // A status other than 200 fails without reading the body.
            if (status != 200) {
                return new ReturnT<T>(ReturnT.FAIL_CODE, "xxl-job remoting fail, StatusCode(" + status + ") invalid. for url : " + url);
            }
            String answer = read(connection.getInputStream());
            // The TypeReference keeps the generic T, so data is built as the caller's type rather
            // than a JSONObject.
            return JSON.parseObject(answer, returnType);
        } catch (Exception e) {
            return new ReturnT<T>(ReturnT.FAIL_CODE, "xxl-job remoting error(" + e.getMessage() + "), for url : " + url);
        } finally {
            if (connection != null) {
                // Runs on every path, including early returns and errors.
                connection.disconnect();
            }
        }
    }

    public static String read(InputStream in) throws java.io.IOException {
        // The stream is closed when read returns or throws, and the whole body is held in memory.
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            input.transferTo(buffer);
            return buffer.toString(StandardCharsets.UTF_8);
        }
    }
}
