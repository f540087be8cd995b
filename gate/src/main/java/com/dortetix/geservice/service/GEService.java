/*
 * Abstract Android service that runs queued tasks on one background looper thread and turns engine
 * callbacks into broadcasts. execute() calls acquire on the service's sipWakeLock with the task,
 * then posts the task as a message. handleMessage() runs the task, logs anything it throws, and
 * then calls release with the same task. Registration changes go out as a plain broadcast; call
 * events go out as ordered broadcasts that only receivers holding a permission get. SipRunnable
 * registers the running thread with GEGateEngine before its body runs.
 */
package com.dortetix.geservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dortetix.gesua2.Account;
import com.dortetix.gesua2.AccountInfo;
import com.dortetix.gesua2.CallInfo;
import com.dortetix.gesua2.pjsip_status_code;

import java.lang.ref.WeakReference;
import java.util.Date;

public abstract class GEService extends Service implements GEAppObserver {
	static String THIS_FILE = "com.dortetix.geservice.service.GEService";
	/**
	 * Static, so the executors of every GEService instance in the process post to this one thread,
	 * which createLooper starts on first use.
	 */
	private static HandlerThread executorThread;
	protected SipWakeLock sipWakeLock;

	public static class SipServiceExecutor extends Handler {
		/**
		 * Held weakly so queued work does not keep a destroyed service alive; once cleared, tasks
		 * still run but the wake lock calls are skipped.
		 */
		WeakReference<GEService> handlerService;

		SipServiceExecutor(GEService pjSipService) {
			super(GEService.createLooper());

			Log.w(THIS_FILE,"create new Handler SipServiceExecutor");
			this.handlerService = new WeakReference<GEService>(pjSipService);

		}

		public void execute(Runnable task) {
			GEService pjSipService = this.handlerService.get();
			if (pjSipService != null) {
				// Acquired before posting, so the lock covers the time the task waits in the queue
				// as well as the time it runs.
				pjSipService.sipWakeLock.acquire(task);
			}
			obtainMessage(0, task).sendToTarget();
			Log.w(THIS_FILE, "sendToTarget task: "+task);
		}

		@Override
		public void handleMessage(Message msg) {

			Log.w(THIS_FILE,"handleMessage obj: "+msg.obj);
			// Messages whose obj is not a Runnable are only logged, and no wake lock is released
			// for them.
			if (msg.obj instanceof Runnable) {
				executeInternal((Runnable) msg.obj);
			}else{
				Log.w(THIS_FILE,"can't handle msg: " +msg);
			}
			super.handleMessage(msg);

			Log.w(THIS_FILE,"handleMessage done");
		}

		private void executeInternal(Runnable task) {
			try {
				task.run();
			} catch (Throwable t) {
				Log.e(THIS_FILE, "run task: " + task, t);
			} finally {
				GEService pjSipService = this.handlerService.get();
				if (pjSipService != null) {
					pjSipService.sipWakeLock.release(task);
				}
			}
		}
	}
	
	/**
	 * getLooper() on a started HandlerThread waits until its looper is ready, so the Handler
	 * constructor always gets a usable looper.
	 */
	private static Looper createLooper() {
		if (executorThread==null) {
			Log.d(THIS_FILE, "Creating new handler thread");
			executorThread = new HandlerThread("GEGateService.Executor");
			executorThread.start();
		}
		return executorThread.getLooper();
	}
	
	
	
	private SipServiceExecutor mExecutor;

	/**
	 * Lazy initializer for executor
	 */
	public SipServiceExecutor getExecutor() {
		// Each service instance creates its own executor, but all of them share the static
		// executor thread.
		if (mExecutor == null) {
			mExecutor = new SipServiceExecutor(this);
		}
		return mExecutor;
	}
	
	
	/**
	 * Gives epoch milliseconds, or 0 when ts is null, so a missing timestamp reads as 0.
	 */
	public long getTsLong(Date ts){
		long ret = 0;
		if(ts==null)
			return ret;
			
		return ts.getTime();
	}
	
	
	@Override
	public void notifyRegState(int accountId, pjsip_status_code code, String reason, int expiration) {
		try {
			Account acc = Account.lookup(accountId);
			if (acc != null){
				AccountInfo accountInfo = acc.getInfo();
				String status_text = null;
				Intent it = new Intent("com.dortetix.geservice.action.account_action");
				// When registration is not active, the engine's status text is replaced by
				// "Offline".
				if(accountInfo.getRegIsActive()){
					status_text = accountInfo.getRegStatusText();
				}else{
					status_text = "Offline";
				}
				it.putExtra("account_state", status_text);
				it.putExtra("reason", reason);
				it.putExtra("account_id", accountInfo.getId());

				// An unordered broadcast with no permission, unlike the call broadcasts below.
				getApplicationContext().sendBroadcast(it);

			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void notifyIncomingCall(GECall call) { 
		try {
			Log.d(THIS_FILE, "notifyIncomingCall from" + call.getInfo().getRemoteUri());
			
			CallInfo callInfo = call.getInfo();
			
			Intent it = new Intent("com.dortetix.geservice.action.call_action");
			// Only incoming-call broadcasts carry the "stage" extra, while state updates carry
			// "call_id" instead; receivers can tell the two apart by these extras.
			it.putExtra("stage", "incoming");
			it.putExtra("call_state", callInfo.getStateText());
			it.putExtra("account_id", callInfo.getAccId());
			it.putExtra("remote_uri", callInfo.getRemoteUri());
			// Ordered broadcast restricted to holders of USE_GESERVICE, with no result receiver
			// and an initial code of -1.
			sendOrderedBroadcast(it, "android.permission.USE_GESERVICE", null, null, -1, null, null);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public void notifyCallState(GECall call) {
		try {
			CallInfo callInfo = call.getInfo();
			System.out.println("notifyCallState "+ callInfo.getId() + ":" +callInfo.getStateText()+ callInfo.getState().swigValue());
			Intent it = new Intent("com.dortetix.geservice.action.call_action");
			it.putExtra("call_state", callInfo.getStateText());
			it.putExtra("call_id", callInfo.getId());
			it.putExtra("account_id", callInfo.getAccId());
			it.putExtra("remote_uri", callInfo.getRemoteUri());
			
			callInfo.getRole();
			sendOrderedBroadcast(it, "android.permission.USE_GESERVICE", null, null, -1, null, null);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return;
		
	}

	@Override
	public void notifyCallMediaState(GECall call) {
		try {
			call.getInfo();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return;
		
	}

	@Override
	public void notifyBuddyState(GEBuddy buddy) {
		
		
	}

	
	/**
	 * Base for engine work: doRun may throw SameThreadException, which is logged and not rethrown,
	 * so the executor sees a normal return.
	 */
	public static abstract class SipRunnable implements Runnable {
		@Override
		public void run() {
			try {
				GEGateEngine.regThread();
				doRun();
			} catch (SameThreadException e) {
				Log.e(THIS_FILE,"Not done from same thread");
			}
		}
		
		protected abstract void doRun() throws SameThreadException;
	}
	
	/**
	 * An inner class rather than a static one, so each instance is bound to an enclosing
	 * GEService.
	 */
	public class SameThreadException extends Exception {
		private static final long serialVersionUID = -905639124232613768L;

		public SameThreadException() {
			super("Should be launched from a single worker thread");
		}
	}
}
