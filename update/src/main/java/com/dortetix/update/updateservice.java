package com.dortetix.update;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class updateservice extends Service {

	private volatile boolean hasStart = false;// set by the update broadcast; while false,
										// the main app is relaunched every
										// 40 seconds

	private volatile int delayMinutes = 3;// delay in minutes between periodic launches

	private boolean relaunching = false;// whether the 40 second relaunch loop is running

	private volatile boolean destroyed = false;// set in onDestroy; ends both launch loops

	private Thread launchThread;// the periodic launch loop

	private Thread relaunchThread;// the 40 second relaunch loop

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gate.update");
		registerReceiver(updateReceiver, filter);
		launchPeriodically();
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		unregisterReceiver(updateReceiver);
		launchThread.interrupt();
		if (relaunchThread != null) {
			relaunchThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Broadcast receiver, stores the start flag and the launch delay time, and
	 * starts the repeated delayed launch while the app has not started yet
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.gate.update")) {
				Log.d("tag", "com.gate.update");
				hasStart = intent.getBooleanExtra("gatestart", false);
				int delay = intent.getIntExtra("delaytime", 3);
				// A zero or negative delaytime keeps the previous delay.
				if (delay > 0) {
					delayMinutes = delay;
				}
				if (!hasStart) {
					relaunchUntilStarted();
				}
			}
		}
	};

	public void relaunchUntilStarted() {

		// The check and set of relaunching share one lock, so repeated broadcasts with gatestart
		// false start only one 40 second loop.
		synchronized (this) {
			if (relaunching) {
				return;
			}
			relaunching = true;
		}

		relaunchThread = new Thread(new Runnable() {
			@Override
			public void run() {

				boolean done;
				// The loop launches at least once, even if hasStart turned true during the first
				// sleep.
				do {
					try {
						Thread.sleep(40 * 1000);// 40 seconds between launches
						Log.d("tag", "start.app.main");
						startActivity(new Intent("start.app.main")
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					// hasStart is read and relaunching cleared under the same lock, so a later
					// broadcast either sees the loop still running or starts a new one.
					synchronized (updateservice.this) {
						done = hasStart;
						if (done) {
							relaunching = false;
						}
					}
				} while (!done && !destroyed);
			}
		});
		relaunchThread.start();
	}

	public void launchPeriodically() {

		launchThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// This loop ignores hasStart; launches continue until the service is destroyed.
				while (!destroyed) {
					try {

						// delayMinutes is reread each pass, so a new delay applies after the current
						// sleep; 3 gives 180000 ms, and the long factors avoid int overflow.
						Thread.sleep(delayMinutes * 60L * 1000L);
						Log.d("tag", "start.app.main");

						startActivity(new Intent("start.app.main")
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
		launchThread.start();
	}
}
