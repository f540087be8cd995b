/*
 * Stand-in for xUtils 2's HttpUtils (xUtils is not served by any registry), over
 * HttpURLConnection: send() runs the request on a worker thread and calls back on the main
 * thread; answers to GET are kept for the configured cache expiry.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, CachedAnswer> CACHE = new ConcurrentHashMap<>();
    private static final int TIMEOUT_MS = 15000;

    private long cacheExpiryMs;

    public HttpUtils configCurrentHttpCacheExpiry(long expiryMs) {
        this.cacheExpiryMs = expiryMs;
        return this;
    }

    /** Runs the request; params: request parameters (the callers pass none). */
    public <T> void send(HttpRequest.HttpMethod method, String url, Object params, RequestCallBack<T> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        long expiry = cacheExpiryMs;
        EXECUTOR.execute(() -> {
            String key = method + " " + url;
            CachedAnswer cached = CACHE.get(key);
            if (cached != null && System.currentTimeMillis() < cached.expires) {
                deliver(main, callBack, cached.body);
                return;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod(method.name());
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    int code = connection.getResponseCode();
                    if (code < 300) {
                        String body;
                        try (InputStream in = connection.getInputStream()) {
                            body = readAll(in);
                        }
                        if (method == HttpRequest.HttpMethod.GET && expiry > 0) {
                            CACHE.put(key, new CachedAnswer(body, System.currentTimeMillis() + expiry));
                        }
                        deliver(main, callBack, body);
                    } else {
                        String reason = connection.getResponseMessage();
                        HttpException error = new HttpException(code + " " + reason);
                        main.post(() -> callBack.onFailure(error, reason));
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | RuntimeException e) {
                HttpException error = new HttpException(e);
                main.post(() -> callBack.onFailure(error, String.valueOf(e.getMessage())));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Handler main, RequestCallBack<T> callBack, String body) {
        ResponseInfo<T> info = new ResponseInfo<>((T) body);
        main.post(() -> callBack.onSuccess(info));
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static final class CachedAnswer {
        final String body;
        final long expires;

        CachedAnswer(String body, long expires) {
            this.body = body;
            this.expires = expires;
        }
    }
}
