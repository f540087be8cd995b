package com.dortetix.gate;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dortetix.gate.activity.GateActivity;
import com.dortetix.geservice.api.GEGateProfile;
import com.dortetix.geservice.service.GEGateService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * Android's host part for the gate app under Robolectric, which only records these calls: grants
 * the manifest's permissions, creates and starts the services the app starts or binds, fires the
 * alarms that are due and runs the main looper. Prints what it does.
 */
public class GateHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final Map<String, Service> services = new HashMap<>();
    public final List<String> started = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> controllers = new HashMap<>();
    private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final List<ComponentName> bound = new ArrayList<>();
    /**
     * The number of bound connections already dealt with in earlier steps.
     */
    private int binds;
    /**
     * Each start gets the next id from 1, as Android gives every start a new id.
     */
    private int startId;
    private long lastStep = System.currentTimeMillis();

    /**
     * Grants the permissions and gives bindService the binders of the SIP service and MyService
     * (both created here, as a bind creates them).
     * An NMS domain (e.g. http://127.0.0.1:8090), when given, goes to the SIP service in a
     * profile passed on start, the way the service takes one.
     */
    public GateHost(String nmsDomain) throws Exception {
        // Grants every permission the manifest requests, so the app's permission checks pass.
        shadowApp.grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (Class<?> type : Arrays.asList(GEGateService.class, MyService.class)) {
            Intent bind = new Intent(app, type);
            bound.add(bind.getComponent());
            // bindService hands out the binder of the same instance that later starts reach.
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    service(type.getName()).onBind(bind));
        }
        if (nmsDomain != null) {
            GEGateProfile profile = new GEGateProfile();
            profile.setNmsDomain(nmsDomain);
            startService(new Intent(app, GEGateService.class).putExtra("info", profile));
        }
    }

    /** The running service of that class, created (and listed as running) on first use. */
    public Service service(String className) throws Exception {
        if (!controllers.containsKey(className)) {
            ServiceController<? extends Service> controller =
                    Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create();
            controllers.put(className, controller);
            services.put(className, controller.get());
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, className);
            running.add(info);
            // setServices replaces the whole list, so the list of every service created so far is
            // passed.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
            System.out.println("created service " + className);
        }
        return services.get(className);
    }

    /** Passes a start intent to its service as Android would. */
    public void startService(Intent intent) throws Exception {
        service(intent.getComponent().getClassName());
        controllers.get(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
        started.add(intent.getComponent().getClassName());
        System.out.println("started service " + intent.getComponent().getClassName());
    }

    /** Creates and shows GateActivity as Android would, its notices asked of that root. */
    public ActivityController<GateActivity> startGate(String noticeRoot) {
        ActivityController<GateActivity> gate = Robolectric.buildActivity(GateActivity.class).create();
        // These are set after create and before start, so only work from start on uses these
        // roots.
        gate.get().imageDownload.WEB_URL_ROOT = noticeRoot + "/nms/v1.5/";
        gate.get().imageDownload.IMAGE_WEB_ROOT = noticeRoot + "/";
        return gate.start().postCreate(null).resume().visible();
    }

    /** One turn: started services, due alarms, started activities, then the main looper. */
    public void step() throws Exception {
        // Robolectric records each bindService as a start too: those, the last ones of the bound
        // services, are not passed on.
        int newBinds = shadowApp.getBoundServiceConnections().size() - binds;
        binds += newBinds;
        List<Intent> starts = new ArrayList<>();
        for (Intent started; (started = shadowApp.getNextStartedService()) != null; ) {
            starts.add(started);
        }
        // Scanning from the end drops the latest starts of bound components, one for each new
        // bind.
        for (int i = starts.size() - 1; i >= 0 && newBinds > 0; i--) {
            if (bound.contains(starts.get(i).getComponent())) {
                starts.remove(i);
                newBinds--;
            }
        }
        for (Intent started : starts) {
            startService(started);
        }
        // A copy, because firing an alarm can schedule another one while the list is walked.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                System.out.println("alarm " + shadowOf(alarm.operation).getSavedIntent().getAction());
                alarms.fireAlarm(alarm);
            }
        }
        // Asked-for activities are only printed and never started.
        for (Intent started; (started = shadowApp.getNextStartedActivity()) != null; ) {
            System.out.println("activity asked for: " + started);
        }
        long now = System.currentTimeMillis();
        // The looper's clock moves by the real time since the last step, so delayed posts run at
        // about their real time. max guards against a clock that went back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastStep)));
        lastStep = now;
    }
}
