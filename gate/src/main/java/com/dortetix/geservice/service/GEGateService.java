/*
 * Runs a gate SIP engine as an Android service that bound clients reach through a local binder.
 * The control methods check a permission, update the shared profile and queue engine work on the
 * executor as SipRunnables, and most of those runnables lock on the engine. The profile comes from
 * an "info" intent extra, from sipStart or updateProfile, or is reloaded from the config path that
 * doStartSipStack saves in the "gate" preferences. Outgoing calls are sent as an ordered
 * broadcast, and mPlaceCallResultReceiver then queues the call. Engine callbacks record the
 * current call and knock, and rebroadcast knock and unlock events, which hangup and the video
 * methods then use.
 */
package com.dortetix.geservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.dortetix.geservice.api.GEGateProfile;
import com.dortetix.geservice.api.GEProfile;
import com.dortetix.gesua2.VideoPreview;
import com.dortetix.gesua2.VideoPreviewOpParam;
import com.dortetix.gesua2.VideoWindowHandle;

import java.util.concurrent.Semaphore;

public class GEGateService extends GEService implements GEGateAppObserver {

	static String THIS_FILE = "com.dortetix.geservice.service.GEGateService";

	// The android service native interface
	private MyBinder binder = new MyBinder();
	/**
	 * Built in onCreate; most engine access goes through myApp.getSipEngine(), but sipStop and the
	 * ringtone methods use the static GEGateEngine or GEEngine instances.
	 */
	GEGateApp myApp = null;
	/**
	 * Current profile, replaced by an "info" extra, sipStart, updateProfile or a file load; while
	 * it is null doStartSipStack does nothing.
	 */
	GEProfile mProfile = null;

	/**
	 * Set on every knock event by notifyKnockState and read later by hangup and the video methods,
	 * so it refers to the call of the latest knock.
	 */
	public GEGateCall mycall;
	public GEGateKnock myknock;

	@Override
	public void onCreate() {

		System.out.println("GEGateService onCreate");

		// Android calls onCreate before onBind or onStartCommand, so the app and its engine exist
		// before either can use them.
		myApp = new GEGateApp();

		myApp.getSipEngine().setContext(this.getApplicationContext());

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Assigns the sipWakeLock inherited from GEService.
		sipWakeLock = new SipWakeLock(pm);

		Log.d(THIS_FILE, "onCreate of GEGateService");
		super.onCreate();
	}

	/**
	 * Bind can be done for different reason by the application.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(THIS_FILE, "bind");

		// Without the "info" extra the profile already held is kept.
		if (intent != null) {
			if (intent.hasExtra("info")) {
				mProfile = intent.getParcelableExtra("info");
			}
		}
		return binder;
	}

	@Override
	public void onRebind(Intent i) {
		Log.d(THIS_FILE, "rebind");

		super.onRebind(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.w(THIS_FILE, "onStartCommand  " + intent + " flags=" + flags);

		if (intent != null) {
			if (intent.hasExtra("info")) {
				mProfile = intent.getParcelableExtra("info");
			}
		}

		// Runs on every start command, including a restart with a null intent, where the profile
		// can only come from the saved config file.
		tryAutoLoad(intent, flags);
		return super.onStartCommand(intent, flags, startId);

	}

	/**
	 * Reads the "gate" preferences written by doStartSipStack. The saved "autoload" flag is only
	 * logged; whether the stack starts depends on the profile's own isAutoLoad. For example, with
	 * configfile set and no profile held, the file is loaded on the executor, and a profile with
	 * isAutoLoad false is kept without starting the stack.
	 */
	private void tryAutoLoad(Intent intent, int flags) {

		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("gate", Context.MODE_PRIVATE);

		boolean autoLoad = settings.getBoolean("autoload", false);
		String configFilePath = settings.getString("configfile", null);

		Log.w(THIS_FILE, "tryAutoLoad =" + autoLoad + " flags= " + flags
				+ " configfile=" + configFilePath);

			if (configFilePath != null && configFilePath.length() > 0 ){
			
				getExecutor().execute(new SipRunnable() {
					
					@Override
					protected void doRun() throws SameThreadException {
						
						
						GEGateEngine sipEngine = myApp.getSipEngine();
								
						// A profile given through an intent extra takes precedence over the saved
						// file.
						if (mProfile == null){
							mProfile = (GEGateProfile) sipEngine.loadProfile(configFilePath); 
						}
						
						
						if (mProfile != null) {
							Log.w(THIS_FILE, "autoload " + mProfile.getUser()
									+ " =" + mProfile.isAutoLoad());
							if (mProfile.isAutoLoad()) {

								doStartSipStack();
							}
						}
					}
				});
			
			}else{
				
				try {
					// This runs on the calling thread, not the executor; with no profile held it
					// returns at once, so a first start with no extra and no saved file starts
					// nothing.
					doStartSipStack();
				} catch (SameThreadException e) {
					e.printStackTrace();
				};
			}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(THIS_FILE, "unbind");
		return super.onUnbind(intent);
	}

	public void forceStopService() throws RemoteException {
	}

	public void askThreadedRestart() throws RemoteException {
	}

	/**
	 * The profile is replaced right away, but the stack is only started later on the executor,
	 * under the engine lock.
	 */
	public void sipStart(final GEGateProfile cfg) throws RemoteException {
		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.USE_GESERVICE", null);

		mProfile = cfg;

		getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				synchronized (myApp.getSipEngine()) {
					doStartSipStack();
				}
			}
		});
	}

	public void sipStop() throws RemoteException {
		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.USE_GESERVICE", null);
		// The calling thread is registered with the engine before deinit runs directly on it,
		// skipping the executor, under the engine lock that the queued work takes.
		GEEngine.regThread();
		GEGateEngine sipEngine = GEGateEngine.getInstance();
		synchronized (sipEngine) {
			sipEngine.deinit();
		}
	}

	/**
	 * Lets a caller queue work and block until it finishes: the semaphore starts with no permits,
	 * so getResult waits until doRun stores the value and releases one permit. Each run releases
	 * once, so only one getResult call returns per run.
	 */
	public abstract class ReturnRunnable extends SipRunnable {
		private Object resultObject;
		private Semaphore runSemaphore = new Semaphore(0);

		protected abstract Object runWithReturn() throws SameThreadException;

		@Override
		public void doRun() throws SameThreadException {
			setResult(runWithReturn());
		}

		/**
		 * Should be call by the runner in order to set result and release lock
		 * caller.
		 * 
		 * @param object
		 */
		private void setResult(Object object) {
			resultObject = object;
			runSemaphore.release();
		}

		/**
		 * If the wait is interrupted it logs and returns the current value, which is null when
		 * doRun has not yet set it.
		 */
		public Object getResult() {
			try {
				runSemaphore.acquire();
			} catch (InterruptedException e) {
				Log.e(THIS_FILE, "Can't acquire run semaphore... problem...");
			}
			return resultObject;
		}
	}

	public void switchCameraDiv(int value) {
		myApp.getSipEngine().switchCameraDiv(value);
	}

	public int getVersion() throws RemoteException {
		return GEGateEngine.buildtime;
	}

	/**
	 * Needs the configure permission rather than the use permission; the profile swap is immediate
	 * and the engine update is queued.
	 */
	public void updateProfile(final GEGateProfile cfg) throws RemoteException {
		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.CONFIGURE_GESERVICE", null);

		mProfile = cfg;

		getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				synchronized (myApp.getSipEngine()) {
					doUpdateProfile();
				}
			}
		});
	}

	public GEGateProfile loadProfile(String path) throws RemoteException {
		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.CONFIGURE_GESERVICE", null);
		GEGateEngine sipEngine = myApp.getSipEngine();
		synchronized (sipEngine) {
			// The engine's result is cast to GEGateProfile under the engine lock, on the calling
			// thread.
			return (GEGateProfile) sipEngine.loadProfile(path);
		}
	}

	/**
	 * Only 1 enables registration; any other value, such as 0 or 2, disables it. A profile must
	 * already be held because it is changed directly here before the update is queued.
	 */
	public void setAccountRegistration(int enable) throws RemoteException {
		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.CONFIGURE_GESERVICE", null);

		boolean renew = (enable == 1) ? true : false;
		this.mProfile.setEnabled(renew);

		getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				synchronized (myApp.getSipEngine()) {
					doUpdateProfile();
				}
			}
		});
	}

	public void makeCall(String number, int accountId) throws RemoteException {

		makeCallWithOptions(number, accountId, null);
	}

	public void makeCallWithOptions(String callee, int account_id,
			Bundle options) throws RemoteException {

		GEGateEngine.println("makeCallWithOptions callee=" + callee);

		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.USE_GESERVICE", null);
		// The call is placed by mPlaceCallResultReceiver once the broadcast arrives
		Intent it = new Intent("com.dortetix.geservice.action.call_launch");
		it.putExtra("account_id", account_id);
		it.putExtra("call_target", callee);
		it.putExtra("call_options", options);

		// The broadcast is ordered, needs the use permission and ends at mPlaceCallResultReceiver
		// with initial code -1 and no result data; this method returns before the call is placed.
		sendOrderedBroadcast(it, "android.permission.USE_GESERVICE",
				mPlaceCallResultReceiver, null, -1, null, null);
	}

	/**
	 * The answer is queued, and 0 is returned without waiting for the engine.
	 */
	public int answer(final int call_id, final int status_code)
			throws RemoteException {

		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.USE_GESERVICE", null);

		getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				GEGateEngine sipEngine = myApp.getSipEngine();
				synchronized (sipEngine) {
					sipEngine.answer(call_id, status_code);
				}
			}
		});
		return 0;
	}



	public int hangup(final int call_id) throws RemoteException {
		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.USE_GESERVICE", null);
		try {
			// The preview is stopped at once on the caller's thread after registering it with the
			// engine; any exception is printed so that the hangup is still queued.
			if (mycall!=null && mycall.vidPrev != null){
				GEEngine.regThread();
				mycall.vidPrev.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				GEGateEngine sipEngine = myApp.getSipEngine();
				synchronized (sipEngine) {
					// A call id of -1 hangs up every call instead of one.
					if (call_id == -1) {
						sipEngine.hangupAll();
					} else {
						sipEngine.hangup(call_id);
					}
				}

			}
		});

		return 0;
	}

	/**
	 * Mute the microphone.
	 * 
	 * @param on
	 *            - true to mute the microphone
	 * @throws RemoteException
	 */
	public void setMicrophoneMute(final boolean on) throws RemoteException {
		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.USE_GESERVICE", null);
		// Unlike most queued calls, this one and setSpeakerphoneOn run without the engine lock.
		getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
                GEGateEngine sipEngine = myApp.getSipEngine();
                sipEngine.setMicrophoneMute(on);
			}
		});
	}

	public void setBluetoothOn(final boolean on) throws RemoteException {
	}

	public void setSpeakerphoneOn(final boolean on) throws RemoteException {
		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.USE_GESERVICE", null);
		getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
                GEGateEngine sipEngine = myApp.getSipEngine();
                sipEngine.setSpeakerphoneOn(on);
			}
		});
	}

	public void setUnlockStatus(final boolean succ) throws RemoteException {
		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.USE_GESERVICE", null);

		getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				GEGateEngine sipEngine = myApp.getSipEngine();
				synchronized (sipEngine) {
					sipEngine.setUnlockStatus(succ);
				}
			}
		});
	}

	public void confAdjustTxLevel(int port, float value) throws RemoteException {
	}

	public void confAdjustRxLevel(int port, float value) throws RemoteException {
	}

	public void playWaveFile(final String filePath, final int callId,
			final int mix) throws RemoteException {
		// Security check in case of call from another application
		enforceCallingOrSelfPermission("android.permission.USE_GESERVICE", null);
		getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				GEGateEngine sipEngine = myApp.getSipEngine();
				synchronized (sipEngine) {
					sipEngine.playWaveFile(filePath, callId, mix);
				}
			}
		});
	}

	public void startRecording(int aInt, int bInt) throws RemoteException {
	}

	public void stopRecording(int aInt) throws RemoteException {
	}

	/**
	 * isRecording and canRecord report false for any id.
	 */
	public boolean isRecording(int aInt) throws RemoteException {

		return false;
	}

	public boolean canRecord(int aInt) throws RemoteException {
		return false;
	}

	private BroadcastReceiver mPlaceCallResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle extra = intent.getExtras();
			String action = intent.getAction();

			if (extra == null) {
				Log.e(THIS_FILE, "No data in intent retrieved for call");
				return;
			}
			if (!"com.dortetix.geservice.action.call_launch".equals(action)) { 
				Log.e(THIS_FILE, "Received invalid action " + action);
				return;
			}
			// -2 marks a missing account id. For example, an intent with a call_target but no
			// account_id gives -2, so the call is logged and not placed.
			final int account_id = extra.getInt("account_id", -2);
			final String callee = extra.getString("call_target");
			final Bundle options = extra.getBundle("call_options");
			if (account_id != -2 && null != callee) {

				getExecutor().execute(new SipRunnable() {
					@Override
					protected void doRun() throws SameThreadException {
						GEGateEngine sipEngine = myApp.getSipEngine();
						synchronized (sipEngine) {
							sipEngine.placeCall(callee, account_id,options);
						}
					}
				});

			} else {
				Log.e(THIS_FILE, "Invalid rewrite " + account_id);
			}

		}
	};

	/**
	 * Pushes mProfile to the engine, and fetches details only for an enabled profile; the queued
	 * callers hold the engine lock.
	 */
	protected void doUpdateProfile() throws SameThreadException {

		GEGateEngine sipEngine = myApp.getSipEngine();
		sipEngine.setProfile(mProfile);
		if (mProfile.isEnabled()) {
			sipEngine.nmsGetDetail();
		}
	}

	/**
	 * Registers the thread with the engine before any engine call, initializes the engine with the
	 * app's files directory, turns on account registration, applies the profile, and saves user,
	 * autoload and the engine's config path so that the next tryAutoLoad can reload the profile.
	 */
	protected void doStartSipStack() throws SameThreadException {
		if (this.mProfile == null)
			return;

		GEEngine.regThread();
		Log.d(THIS_FILE, "try to startSipStack");

		GEGateEngine sipEngine = myApp.getSipEngine();
		sipEngine.init(this, this.getFilesDir().getAbsolutePath(), mProfile);

		System.out.println("startSipStack finish");
		// After init the account may be absent; a failure to register is printed and the remaining
		// steps still run.
		if (sipEngine.myAcc != null) {
			try {
				sipEngine.myAcc.setRegistration(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		sipEngine.setProfile(mProfile);

		if (mProfile.isEnabled()) {
			sipEngine.nmsGetDetail();
		}

		Log.d(THIS_FILE, "set user=" + mProfile.getUser() + " autoload="
				+ mProfile.isAutoLoad());

		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("gate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("user", mProfile.getUser());
		editor.putBoolean("autoload", mProfile.isAutoLoad());
		editor.putString("configfile", sipEngine.getConfigPath());
		// commit writes synchronously, so the preferences are stored before the method returns.
		editor.commit();
	}

	/**
	 * Every knock event replaces the stored call and knock, even for the "failed" and "notfound"
	 * stages, which only show a toast and return without a broadcast.
	 */
	@Override
	public void notifyKnockState(GEGateKnock knock, String state, GEGateCall call) {

		setMycall(call);
		setMyknock(knock);

		boolean isIncoming = (knock.getType() == GEGateKnock.KNOCK_INCOMING) ? true
				: false;

		Intent it = new Intent("com.dortetix.geservice.action.knock_action");
		it.putExtra("knock_type", isIncoming ? "incoming" : "outgoing");
		it.putExtra("stage", state);
		
		// Without a call, the knock's last number stands in as the remote party.
		it.putExtra("knock_remote", (call==null) ?  knock.getLastNumber():call.getNumber());

		it.putExtra("knock_session", knock.getSessionId());
		if (!isIncoming) {
			it.putExtra("knock_dialed", knock.getCallee());
		}

		// When the knock ends, the five knock timestamps are added after conversion by getTsLong,
		// and the stored call's preview is stopped.
		if (state == "ended") {
			it.putExtra("knock_ts_begin", getTsLong(knock.tsStart));
			it.putExtra("knock_ts_end", getTsLong(knock.tsEnd));
			it.putExtra("knock_ts_connected", getTsLong(knock.tsConnected));
			it.putExtra("knock_ts_confirmed", getTsLong(knock.tsConfirmed));
			it.putExtra("knock_ts_unlock", getTsLong(knock.tsUnlock));
			try {
				if (mycall!=null && mycall.vidPrev != null)
					mycall.vidPrev.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (state == "failed") {

			Toast.makeText(this.getApplicationContext(),"呼叫失败", Toast.LENGTH_SHORT).show();
			return;
			
		} else if (state == "notfound") {
			
			Toast.makeText(this.getApplicationContext(),"号码不存在", Toast.LENGTH_SHORT).show(); 
			return;
		}
		
		this.getApplicationContext().sendBroadcast(it, "android.permission.USE_GESERVICE");
	}

	/**
	 * When either the knock or the call is missing, only call_target is sent: the call's number,
	 * or an empty string when there is no call. For example, a null knock with a call gives just
	 * that call's number.
	 */
	@Override
	public void notifyDoUnlock(GEGateKnock knock, GECall ecall) {

		Intent it = new Intent("com.dortetix.geservice.action.unlock_action");

		if (knock == null || ecall == null) {
			it.putExtra("call_target", (ecall == null) ? "" : ecall.getNumber());
		} else {
			it.putExtra("knock_remote", ecall.getRemoteNumber());
			it.putExtra("knock_session", knock.getSessionId());
			it.putExtra("knock_dialed", knock.getCallee());
		}

		this.getApplicationContext().sendBroadcast(it, "android.permission.USE_GESERVICE");
	}

	/**
	 * In-process clients cast the returned binder and call getService to reach this instance
	 * directly.
	 */
	public class MyBinder extends Binder {
		public GEGateService getService() {
			return GEGateService.this;
		}
	}

	public GEGateKnock getMyknock() {
		return myknock;
	}

	public void setMyknock(GEGateKnock myknock) {
		this.myknock = myknock;
	}

	public GEGateCall getMycall() {
		return mycall;
	}

	public void setMycall(GEGateCall mycall) {
		this.mycall = mycall;
	}

	public void startRingtone() {
		GEEngine.getInstance().startRingbackTone();
	}

	public void stopRingtone() {
		GEEngine.getInstance().stopRingbackTone();
	}

	public SurfaceHolder holder;

	public VideoPreview getVideoView() {
		// Null when no knock has supplied a call yet.
		return (mycall == null) ? null : mycall.vidPrev;
	}

	public void setVideoHolder(SurfaceHolder holder) {
		this.holder = holder;
	}

	/**
	 * Needs setVideoHolder first. It wraps the holder's surface in a window handle and starts the
	 * stored call's preview into it; a failure, including a call without a preview, is printed and
	 * ignored.
	 */
	public void freshVideo() {

		if (holder == null || mycall == null) {
			return;
		}

		VideoWindowHandle vidWH = new VideoWindowHandle();
		vidWH.getHandle().setWindow(this.holder.getSurface());
		VideoPreviewOpParam vidPrevParam = new VideoPreviewOpParam();
		vidPrevParam.setWindow(vidWH);
		try {
			mycall.vidPrev.start(vidPrevParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the current call's preview. Returns without doing anything when there is no surface or
	 * no call.
	 */
	public void stopVideo() {

		// Both a surface and a call are needed before the preview is stopped.
		if (holder == null || mycall == null) {
			return;
		}

		VideoWindowHandle vidWH = new VideoWindowHandle();
		vidWH.getHandle().setWindow(this.holder.getSurface());
		VideoPreviewOpParam vidPrevParam = new VideoPreviewOpParam();
		vidPrevParam.setWindow(vidWH);
		try {
			mycall.vidPrev.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the video device list only while GEGateCall reports no calls; otherwise it does
	 * nothing.
	 */
	public void geRefreshDevs() {

		if (GEGateCall.getCallCount() == 0) {
			GEEngine.println("makecall , refreshDevs() start");
			try {
				GEEngine.ep.vidDevManager().refreshDevs();
			} catch (Exception e) {
				e.printStackTrace();
			}
			GEEngine.println("makecall , refreshDevs() end");

		}
	}
}
