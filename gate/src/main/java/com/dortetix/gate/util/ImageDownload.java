/*
 * Rotates notice pictures from a server in an ImageView. An hourly Timer posts message 2, which
 * fetches the notice list again from the last URL given to checkImageInfor. parseImageinfo stores
 * the notices array and starts one MyThread, which posts message 1 every time seconds. The Handler
 * shows the notice at position order through BitmapUtils and advances order, wrapping back to 0.
 * stopTimer ends both the timer and the rotation thread.
 */
package com.dortetix.gate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownload {

    public ImageView img;
    public Context mContext;
    public BitmapUtils bitmapUtils;

    private JSONArray noticeList;

    private Timer timer;
    /**
     * volatile so the worker's loop test sees the null written by stopTimer.
     */
    private volatile MyThread mThread;

    /**
     * Seconds between picture changes; it is read on every loop and defaults to 0.
     */
    public int time;
    public int order = 0;
    private String imgurl;

    public String WEB_URL_ROOT = "https://api.service.example:8443/nms/v1.5/";
    public String IMAGE_WEB_ROOT = "https://files.service.example:8443/";

    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper, and both
     * messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Wraps order when it runs past the end, including after a refresh that
                        // shortened the list. An empty list throws JSONException, which is only
                        // printed.
                        if(order>=noticeList.length()){
                            order = 0;
                        }
                        JSONObject notice = noticeList.getJSONObject(order);
                        bitmapUtils.display(img, getpicpath(notice.getString("pic_path")));
                        Log.d("img","download==>"+getpicpath(notice.getString("pic_path")));
                        order++;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Nothing happens until checkImageInfor has been called once, so the timer's
                    // first tick at time 0 finds imgurl null unless a URL was already set.
                    if(imgurl != null && !imgurl.isEmpty()){
                        checkImageInfor(imgurl);
                    }
                    break;
            }

        }
    };


    public ImageDownload(Context context, ImageView imageview) {
        this.img = imageview;
        this.mContext = context;

        bitmapUtils = new BitmapUtils(this.mContext);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

        startTimer();
    }

    public int getTime() {
        return time;
    }

    public void setTime(int newtime) {
        time = newtime;
    }

    // 每隔time秒发送一次切换图片的消息，直到stopTimer
    public class MyThread implements Runnable {

        @Override
        public void run() {
            // Runs only while this is still the current worker; stopTimer clears mThread, and the
            // loop ends after the current sleep.
            while (mThread == this) {
                try {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    Thread.sleep(time * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获取服务器图片文件信息
    public void checkImageInfor(String url) {
        HttpUtils httpUtils = new HttpUtils();
        // Responses are cached for 10,000 ms.
        httpUtils.configCurrentHttpCacheExpiry(10000);
        Log.d("img", WEB_URL_ROOT + url);
        // Remembered so the hourly refresh repeats the same request.
        imgurl = url;
        httpUtils.send(HttpRequest.HttpMethod.GET, WEB_URL_ROOT + url, null, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("img", msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串：" + info.result);
                Log.d("img", info.result);
                parseImageinfo(info.result);
            }
        });

    }

    public void parseImageinfo(String jsonString) {
        JSONObject obj;
        try {
            obj = new JSONObject(jsonString);
            noticeList = obj.getJSONArray("notices");
            // Only the first successful parse, or the first one after stopTimer, starts a worker;
            // later parses just replace noticeList.
            if (mThread == null) {
                mThread = new MyThread();
                new Thread(mThread).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected String getpicpath(String path) {
        // Removes the server's /var/www/ prefix and prepends IMAGE_WEB_ROOT, e.g.
        // "/var/www/a/b.jpg" becomes IMAGE_WEB_ROOT + "a/b.jpg".
        return IMAGE_WEB_ROOT + path.replace("/var/www/", "");
    }

    public void startTimer() {

        if (timer == null) {
            // Daemon timer that fires once immediately and then every 3,600,000 ms (one hour).
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }, 0, 60 * 60 * 1000);
        }
    }


    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clearing mThread also lets a later parseImageinfo start a fresh worker.
        mThread = null;
    }

}
