/*
 * Sends HTTP requests to paths under one server URL and turns the JSON reply into a LoadResult.
 * get sends no body, and post form-encodes its map as UTF-8. Both go through call, which sets
 * 10-second timeouts, reads either the normal or the error stream, and counts any status below 400
 * as success. JSON parse errors are rethrown as IOException, so callers handle a single exception
 * type.
 */
package com.wellaren.api;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The HTTP calls to a forum's server, which answers in JSON. */
public final class ApiClient {

    /** The outcome of a call: its data on success, else the server's message. */
    public static final class LoadResult<T> {
        public boolean success;
        public T data;
        /**
         * On failure this holds the body's message, or else the HTTP reason phrase; on success it
         * holds only a message the body itself carries.
         */
        public String message;
    }

    /**
     * Each path is appended by plain string concatenation, e.g. a server of host/api with path
     * /login requests host/api/login.
     */
    private final String serverUrl;

    public ApiClient(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public LoadResult<JSONObject> get(String path) throws IOException {
        return call(path, null);
    }

    public LoadResult<JSONObject> post(String path, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            // The separator goes before every field but the first, in the map's iteration order,
            // e.g. user=a b and password=x&y give user=a+b&password=x%26y.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return call(path, body.toString());
    }

    private LoadResult<JSONObject> call(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Writing a body makes HttpURLConnection send a POST; with no form the request stays a
            // GET.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which can be null; a
            // missing body parses as an empty object.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject json = new JSONObject(in == null ? "{}" : read(in));
            LoadResult<JSONObject> result = new LoadResult<>();
            result.success = code < 400;
            result.data = result.success ? json : null;
            // A message field in the body wins. Otherwise a failure falls back to the status
            // line's reason phrase and a success gets null, e.g. a 404 with an empty body gives
            // the reason phrase the server sent.
            result.message = json.optString("message", result.success ? null : connection.getResponseMessage());
            return result;
        } catch (org.json.JSONException ex) {
            throw new IOException(ex);
        } finally {
            // The connection is released on every path, including when the JSON error is rethrown.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream; the try block closes the
            // stream whether or not reading succeeds.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
