/*
 * Stand-in for xUtils 2's BitmapUtils (xUtils is not served by any registry): display()
 * downloads an image over HttpURLConnection on a worker thread, decodes it with BitmapFactory in
 * the configured bitmap config and shows it in the ImageView on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });

    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
        return this;
    }

    public void display(ImageView container, String uri) {
        Handler main = new Handler(Looper.getMainLooper());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = bitmapConfig;
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                try {
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    Bitmap bitmap;
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    }
                    if (bitmap == null) {
                        Log.w(TAG, "not an image: " + uri);
                        return;
                    }
                    main.post(() -> container.setImageBitmap(bitmap));
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "download failed: " + uri, e);
            }
        });
    }
}
