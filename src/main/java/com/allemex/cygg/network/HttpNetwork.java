/*
 * Sends every SDK request as a form POST and delivers a parsed JSON answer. getParamMap gives a
 * fresh map holding the common fields, and callers add their own. post runs request on a new
 * background thread, then posts the outcome to the main looper so callbacks may touch views.
 * Answers are split by their integer code: 0 goes to success with msg and data, and any other code
 * goes to failed. Any exception while sending, reading or parsing goes to failed with -1.
 */
package com.allemex.cygg.network;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.struct.callback.NetCallback;
import com.allemex.cygg.utils.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpNetwork {

    /**
     * A new map holding the parameters every request carries.
     */
    public static Map<String, Object> getParamMap() {
        // A new map on each call, so callers can add entries without affecting other requests.
        Map<String, Object> params = new HashMap<>();
        params.put("appId", CyggSDK.getConfig().getAppId());
        // Reads ANDROID_ID from system settings through the Application, which needs Utils.init to
        // have run.
        params.put("deviceId", Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID));
        return params;
    }

    /**
     * Posts the form off the main thread and answers on it.
     */
    public static void post(final String url, final Map<String, Object> params, final NetCallback callback) {
        // Bound to the main looper whatever thread calls post, so every answer arrives on the main
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // Starts one new thread per request; nothing here limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing happens on the worker thread, so a body that is not valid JSON
                    // throws here and ends as a -1 failure.
                    final JSONObject answer = JSON.parseObject(request(url, params));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // getIntValue reads a missing code as 0, so an answer without a code
                            // field counts as success.
                            if (answer.getIntValue("code") == 0) {
                                callback.success(answer.getString("msg"), answer.getJSONObject("data"));
                            } else {
                                callback.failed(answer.getIntValue("code"), answer.getString("msg"));
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message is null for exceptions that carry none.
                            callback.failed(-1, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static String request(String url, Map<String, Object> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are left out of the form entirely rather than sent as the text null.
            if (entry.getValue() == null) {
                continue;
            }
            // An ampersand goes only between pairs. For example, appId=3 and payType=1 give
            // appId=3&payType=1, in HashMap iteration order, which is not fixed.
            if (form.length() > 0) {
                form.append('&');
            }
            // Both key and value are URL-encoded, so a space becomes + and an & inside a value
            // becomes %26.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Allows ten seconds each for connecting and for reading. A timeout throws and ends as
            // a -1 failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply reaches the
            // caller as a -1 failure, not as a server code.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until end of stream, writing only the n bytes that
                // each read returned.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs whether or not the exchange threw.
            connection.disconnect();
        }
    }
}
