/*
 * Process-wide application object: it keeps static handles to itself and its context, names the
 * keys and broadcast actions the app shares, wraps reads and writes of one private preferences
 * file, and arms alarms. onCreate must run before getInstance or getContext return anything but
 * null; it also installs CrashHandler and logs activity lifecycles. setUpdateAlarmOneDay arms a
 * one-shot alarm whose broadcast reaches AlarmReceiver. AlarmReceiver calls this method again, so
 * the update check repeats each day at the stored hour and minute.
 */
package com.dortetix.gate;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dortetix.gate.util.CrashHandler;
import com.dortetix.geservice.service.GEGateService;

import java.util.Calendar;
import java.util.List;

import org.litepal.LitePalApplication;

public class GateApplication extends LitePalApplication {

    /**
     * Set in onCreate and returned by getInstance; null before then.
     */
    private static GateApplication mApplication;
    private static final String TAG = "GateApplication";

    /**
     * Application context saved in onCreate for static access through getContext; it lives as long
     * as the process, unlike an activity.
     */
    private static Context context;

    public static boolean ISNEWCARDAPI = true;
    public static String FACE_CAMERA_TYPE_CHOOSE = "facecameratype";
    public static String AUDIO_DEV_TYPE_CHOOSE = "audiodevtype";
    public static String LOCALNAMESAVEKEY = "username";
    public static String LOCALPWDSAVEKEY = "userpwd";
    /**
     * Name of the private preferences file that every record and get helper below, and
     * setUpdateAlarmOneDay, opens.
     */
    public static String LOCALDATANAME = "gate_data";
    public static String VIDEOSIZESEL = "videosize";
    public static String INCOMINGCALL = "incoming";
    public static String OUTGOINGCALL = "outgoing";

    public String serialDefault = "ttyS4";
    public boolean isAccountChange = false;

    public static String STATUSFACEMODE = "facemode";
    public static String STATUSAUTOPHOTO = "autophoto";
    public static String STATUSTOCENTER = "tocenter";
    public static String STATUSSPEAKER = "speaker";
    public static String LASTUPDATEUNLOCKTIME = "lastupdateunlocktime";
    public static String LASTGETCARDSTIME = "lastgetcardstime";
    /**
     * Keys for the daily update time; setUpdateAlarmOneDay reads them as ints and falls back to
     * hour 2, minute 30 when they are absent.
     */
    public static String UPDATEHOURINT = "updateathour";
    public static String UPDATEMINUTEINT = "updateatminute";

    public static String ACTION_SERIAL_ANDROID = "com.gate.serial.android";
    public static String ACTION_SERIAL_BYTE_CLOCK = "com.gate.serial.clock";
    public static String ACTION_SERIAL_BYTE_NUMBER = "com.gate.serial.number";

    public static String SERIAL_MODEL_CHOOSE = "serialmodel";
    public static String MODEL_FOR_BYTE = "model_byte";
    public static String MODEL_FOR_SANYI = "model_sanyi";
    public static String MODEL_FOR_BYTE_CHECK = "model_bytecheck";
    public static String MODEL_CHOOSE = "model_choose";

    public static String SERIAL_PORT_CHOOSE = "serialportnumber";
    public static String SERIAL_BYTE_CHOOSE = "serialbyte";

    /**
     * No initializer, so it holds 0 until assigned.
     */
    public static int SERIAL_MODEL_DEFAULT;
    public static int SERIAL_PORT_DEFAULT = 4;
    public static int SERIAL_BYTE_DEFAULT = 0;
    public static int SERIAL_TATE_DEFAULT = 9600;

    public static String SERIAL_MODEL_CHOOSE_KEY = "modelkey";
    public static String SERIAL_PORT_CHOOSE_KEY = "serialport";
    public static String SERIAL_BYTE_CHOOSE_KEY = "serialbytekey";

    public static String IMG_TIME_SHOW = "dispalyimgtime";
    public static String IMG_COUNT_SHOW = "dispalyimgnumber";

    public static String ACTION_SERVICE_SERIAL_STATUS = "com.gate.serial.status";

    public static String ACTION_SETTING_SERIAL_PORT = "com.gate.setting.serial";
    public static String ACTION_UNLOCK_TAKEPICTURE = "com.gate.unlock.takephoto";
    /** Held only by this app (signature level): its receivers take broadcasts from it alone. */
    public static String PERMISSION_GATE_BROADCAST = "com.dortetix.gate.permission.GATE_BROADCAST";

    public static int FACE_DELAY_TIME = 1500;

    public static int DEFAULT_IMG_TIME = 60;
    public static int DEFAULT_IMG_COUNT = 5;

    /**
     * Starts null, and nothing in this class assigns it.
     */
    public GEGateService remoteService = null;
    public String photoPath = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate so everything after can reach them through getInstance and
        // getContext.
        context = getApplicationContext();
        mApplication = this;

        CrashHandler.getInstance().init(this);
        // Only created, resumed and destroyed are logged, with the activity's local class name
        // under TAG; the other callbacks do nothing.
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated: "+activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed: "+activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed: "+activity.getLocalClassName());
            }
        });

    }

    public static GateApplication getInstance() {
        return mApplication;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * commit() writes synchronously on the calling thread and its boolean result is dropped; each
     * call reopens the same preferences file by name.
     */
    public void recordUserinfo(String key, String value) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(LOCALDATANAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void recordUserStatus(String key, boolean value) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(LOCALDATANAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void recordInt(String key, int value) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(LOCALDATANAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns the empty string when the key has never been written.
     */
    public String getUserInfo(String keys) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(LOCALDATANAME,
                Context.MODE_PRIVATE);
        return sp.getString(keys, "");
    }


    /**
     * Returns false for a missing key; a key stored under another type makes SharedPreferences
     * throw ClassCastException.
     */
    public boolean getUserStatus(String keys) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(LOCALDATANAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(keys, false);
    }

    /**
     * The caller supplies the value used when the key is missing.
     */
    public int getIntValue(String key,int defaults) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(LOCALDATANAME,
                Context.MODE_PRIVATE);
        return sp.getInt(key, defaults);
    }

    /**
     * False until STATUSFACEMODE has been recorded as true.
     */
    public boolean isShowFaceView() {
        return getUserStatus(STATUSFACEMODE);
    }

    /**
     * Reads versionName of the given context's own package; on NameNotFoundException the stack
     * trace is printed and the empty string is returned.
     */
    public String getVersion(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageinfo = manager.getPackageInfo(context.getPackageName(), 0);
            version = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * 检测Service是否正在执行
     *
     * @param context   上下文
     * @param className 判断的服务名字（如 com.dortetix)
     */
    public boolean isServiceWork(Context context, String className) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 entries the platform reports are scanned, and the match is an exact
        // comparison against each service's fully qualified class name.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(40);
        // The early return for an empty list gives the same false the loop would.
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(className)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * Clears any pending update alarm, then arms a single one-shot alarm for the next occurrence
     * of the stored time.
     */
    public void setUpdateAlarmOneDay(){
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.setAction("com.dortetix.checkupdate");
        // Request code 0 together with the same action and component makes this match the intent
        // built below.
        alarmManager.cancel(PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));


        Intent intent = new Intent(this, AlarmReceiver.class);  //AlarmReceiver是继承BroadcastReceiver的广播接收者
        intent.setAction("com.dortetix.checkupdate");
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and creates a fresh one
        // from this intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Only hour and minute are read, so the seconds of now carry over: called at 14:10:45, the
        // alarm fires at 02:30:45.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int dHour;
        int dMinute;
        SharedPreferences sp = getApplicationContext().getSharedPreferences(LOCALDATANAME, Context.MODE_PRIVATE);
        dHour = sp.getInt(UPDATEHOURINT,2);
        dMinute = sp.getInt(UPDATEMINUTEINT,30);

        // Minutes from now to the target, negative when the target is earlier today. Example: at
        // 14:10 with the default 02:30, (2-14)*60+(30-10) = -700, so the check below adds 1440 to
        // give 740 minutes, which lands at 02:30 tomorrow; at 01:00 the result is 60+30 = 90.
        int nextTime = ((dHour-hour)*60)+(dMinute-minute);
        // A time already passed today, or this very minute, is the same time tomorrow.
        if (nextTime <= 0) {
            nextTime += 24 * 60;
        }
        // Fires nextTime minutes from now, at the configured time. RTC_WAKEUP wakes the device for
        // it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(1000L*60*nextTime), pendingIntent);

    }

    /**
     * Arms a one-shot alarm that sends action com.dortetix.keepalive to KeepAliveAlarmReceiver
     * three minutes from now; set() does not repeat it by itself.
     */
    public void keepAliveAlarm(){
        Intent intent = new Intent(this, KeepAliveAlarmReceiver.class);
        intent.setAction("com.dortetix.keepalive");
        // Shares request code 0 with the update alarm, but the action and component differ, so the
        // two PendingIntents never match and neither cancels the other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Log.d("keepalive","30miao keepadlive start");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 1000*60*3 is 180000 ms in int arithmetic, which is three minutes.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(1000*60*3), pendingIntent);

    }

}
