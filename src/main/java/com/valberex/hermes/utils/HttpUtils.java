/*
 * Builds HTTP requests with HttpURLConnection. Each public method passes a method, a URL, an
 * optional JSON body and an optional access key to send. send sets the headers, writes the body as
 * UTF-8 and returns the whole response body decoded as UTF-8. An IOException from any step comes
 * out as UncheckedIOException, so callers handle no checked exceptions.
 */
package com.valberex.hermes.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * Sends JSON requests and returns the response body. The bearer variants send the access key in the
 * Authorization header.
 */
public class HttpUtils {
    public static String sendPostJson(String url, String json, boolean debug) {
        return send("POST", url, json, null);
    }

    public static String sendGetBearerToken(String url, String query, String accessKey) {
        // A null, empty or blank query sends the bare URL; otherwise the query is appended after
        // '?' exactly as given, with no encoding.
        return send("GET", StringUtils.isBlank(query) ? url : url + "?" + query, null, accessKey);
    }

    public static String sendPostBearerToken(String url, String json, boolean debug, String accessKey) {
        return send("POST", url, json, accessKey);
    }

    private static String send(String method, String url, String json, String accessKey) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (accessKey != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessKey);
            }
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For a status of 400 or above HttpURLConnection throws here, so error responses reach
            // callers as UncheckedIOException rather than as a body.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
