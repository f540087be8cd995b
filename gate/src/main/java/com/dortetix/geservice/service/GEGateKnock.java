/*
 * Runs one door-knock session over SIP. For an outgoing knock it fetches an ordered target list
 * over HTTP and dials the first target. On timeouts, failed calls or a push-server reply it moves
 * on through the list, while an incoming knock only tracks its answered call. Call, DTMF, message
 * and timer events all read and write the shared flags and the index into targets. Timers are
 * scheduled on the gate endpoint with a type code and come back to onTimer, so a non-null timer
 * field means that timer is still pending. doCleanup ends the session by cancelling every timer,
 * hanging up active calls and detaching the knock from the account and engine.
 */
package com.dortetix.geservice.service;

import android.util.Log;

import com.dortetix.geservice.api.GEGateProfile;
import com.dortetix.geservice.api.utils.GEAsyncHttp;
import com.dortetix.geservice.api.utils.GEHttpClient;
import com.dortetix.geservice.api.utils.GEJsonType;
import com.dortetix.gesua2.AudioMedia;
import com.dortetix.gesua2.CallInfo;
import com.dortetix.gesua2.CallMediaInfo;
import com.dortetix.gesua2.CallMediaInfoVector;
import com.dortetix.gesua2.CallOpParam;
import com.dortetix.gesua2.OnCallMediaEventParam;
import com.dortetix.gesua2.OnCallMediaStateParam;
import com.dortetix.gesua2.OnCallStateParam;
import com.dortetix.gesua2.OnDtmfDigitParam;
import com.dortetix.gesua2.OnDortetixInfoParam;
import com.dortetix.gesua2.OnInstantMessageParam;
import com.dortetix.gesua2.StringVector;
import com.dortetix.gesua2.pjmedia_type;
import com.dortetix.gesua2.pjsip_inv_state;
import com.dortetix.gesua2.pjsip_role_e;
import com.dortetix.gesua2.pjsip_status_code;
import com.dortetix.gesua2.pjsua_call_media_status;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GEGateKnock{
	/**
	 * Values stored in type by the two constructors; getLastNumber reads the current target
	 * instead of callee only for KNOCK_OUTGOING.
	 */
	public static int KNOCK_OUTGOING=0;
	public static int KNOCK_INCOMING=1;

	// timer types scheduled on the gate endpoint
	private static final int GET_TYPE_TIMER_1XX = 101;
	/**
	 * Fires after doPush has waited TIMEOUT_DEFAULT_KNOCK_PUSH_WAIT, or after a delay of 10 when
	 * the push reply reports no clients; onTimer then moves to the next target or cleans up.
	 */
	private static final int GET_TYPE_WAITING_PUSH = 102;
	/**
	 * Places a call to the current target; scheduled by releaseAndCall, by the disconnect path of
	 * onCallState and by the push-wait handler.
	 */
	private static final int GET_TYPE_TIMER_RETRY_KNOCK = 103;
	/**
	 * Started by doUnlock; if setUnlockStatus(true) has not run before it fires, the calls are
	 * sent a failed unlock status.
	 */
	private static final int GET_TYPE_UNLOCK_WAIT = 104;
	/**
	 * Started on the first progress of a non-center outgoing call; if no confirm arrives in time,
	 * the knock moves to the next target or finishes.
	 */
	private static final int GET_TYPE_CONFIRM_TIMEOUT = 105;
	/**
	 * Overall limit set in makeFirstKnock; on expiry the knock is cleaned up unless a non-center
	 * call has been confirmed.
	 */
	private static final int GET_TYPE_TIMER_FINISH = 106;

	/**
	 * Account that places the knock and monitor calls and supplies the local number used in the
	 * HTTP URLs.
	 */
	private GEGateAccount myAcc = null;
	/**
	 * Filled only by setTargets from the prepareKnock reply; the target methods read it without a
	 * null check, so they must run after targets arrive.
	 */
	private StringVector targets = null;
	/**
	 * Target that makeFirstKnock dialed first; only logged afterwards.
	 */
	private String master;
	/**
	 * Number the user asked to knock for an outgoing knock, or the caller's number for an incoming
	 * one.
	 */
	private String callee;
	/**
	 * Set only for outgoing knocks; sent with the push request and matched against the second word
	 * of a READY message.
	 */
	private String sessionId;
	/**
	 * Becomes true once a non-mobile target answers with 180 or reaches the early state; after
	 * that, a retry towards a mobile target ends the knock instead of dialing it.
	 */
	private boolean response;
	
	public boolean isToCenter() {
		return toCenter;
	}

	void setToCenter(boolean toCenter) {
		this.toCenter = toCenter;
	}

	public boolean isResponse() {
		return response;
	}

	public void setResponse(boolean response) {
		this.response = response;
	}

	/**
	 * -1 from the outgoing constructor means no target; setTargets sets it to 0 once a non-empty
	 * list arrives.
	 */
	private int index = 0;
	/**
	 * Set when a non-center call is confirmed and cleared after a 404 triggers a push; with
	 * finished it decides whether a disconnect schedules a retry.
	 */
	private boolean connected;
	private boolean pushed;
	private boolean waitingPush;
	/**
	 * Once set, disconnects no longer schedule a retry and lead to cleanup.
	 */
	private boolean finished;
	/**
	 * Guards the single "ended" notification and tsEnd, because doCleanup can run more than once.
	 */
	private boolean cleanup;
	/**
	 * unlock_waiting is true between doUnlock and setUnlockStatus; unlocked latches true after the
	 * first successful status.
	 */
	private boolean unlocked,unlock_waiting;
	private boolean confirmed;
	/**
	 * Set by prepareKnock when callee is "0000"; such a knock is confirmed as soon as its call is
	 * confirmed.
	 */
	private boolean toCenter;
	private int type;
	/**
	 * Start, connect, confirm, unlock and end times are recorded as each stage is reached.
	 */
	public Date tsStart;
	public Date tsConnected;
	public Date tsConfirmed;
	public Date tsUnlock;
	public Date tsEnd;
	
	/**
	 * Each field is non-null only while its timer is pending; cancelling code and onTimer set it
	 * back to null.
	 */
	private GEGateTimerTask timer1xx,timerRetry,timerWaitingPush,timerFinish,timerUnlockWait,timerConfirm;
	
	/**
	 * Calls are added at the head, so the first element is the latest dial attempt, which
	 * onCallState relies on when a call disconnects.
	 */
	private LinkedList<GEGateCall> calls = new LinkedList<GEGateCall>();

	/**
	 * Finds the first audio stream of newcall that is active or on remote hold. It then starts
	 * every such stream of each other call transmitting into it, so newcall hears all other calls.
	 * It returns without doing anything if newcall is null or has no usable audio.
	 */
	public void doConnectMediaMonitor(GEGateCall newcall) throws Exception {
		AudioMedia newCallAudio = null;

		if(newcall!=null){
			CallMediaInfoVector cmivc = newcall.getInfo().getMedia();
			for (int i = 0; i < cmivc.size(); i++) {
				CallMediaInfo cmi = cmivc.get(i);
				GEEngine.println("cmi type " + cmi.getType() + "status"
						+ cmi.getStatus());
				if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
						&& (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
								|| cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
					newCallAudio = AudioMedia.typecastFromMedia(newcall.getMedia(i));
					break;
				}
			}
		}
		if (newCallAudio == null) {
			return;
		}

		for (int i = 0; i < calls.size(); ++i) {
			GEGateCall call = calls.get(i);
			if (call != newcall) {
				CallMediaInfoVector cmivc = call.getInfo().getMedia();
				for (int i1 = 0; i1 < cmivc.size(); i1++) {
					CallMediaInfo cmi = cmivc.get(i1);
					GEEngine.println("cmi type " + cmi.getType() + "status"
							+ cmi.getStatus());
					if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
							&& (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
									|| cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
						// feed this call's audio into the new call
						AudioMedia.typecastFromMedia(call.getMedia(i1))
								.startTransmit(newCallAudio);
					}
				}
			}
		}
	}
	/**
	 * Re-invites each call with one audio and one video stream, then switches its capture device;
	 * a failed update is only logged and the switch is still attempted.
	 */
	public void swichDivCap(int camID) {
		for (int i = 0; i < calls.size(); ++i) {
			GEEngine
					.println("GEGateKnock::switchCameraDiv " + camID);
			GEGateCall call = calls.get(i);

			try {
				CallOpParam prm = new CallOpParam();
				prm.getOpt().setVideoCount(1);
				prm.getOpt().setAudioCount(1);
				call.update(prm);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			call.switchCameraCapDev(camID);
		}
	}
	
	/**
	 * Monitor-mode calls only get their media connected and bridged to the other calls; they never
	 * change the knock's confirmed state or timers.
	 */
	public void doConfirm(GEGateCall call){
		GEEngine.println("doConfirm of call "+call.getNumber());
		if(call.isMonitorMode()){
			try {
				call.connectMedia();
				doConnectMediaMonitor(call);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		tsConfirmed = new Date();
		GEGateEngine.getInstance().getGateObserver().notifyKnockState(this, "confirmed", call);
		setConfirmed(true);
		call.setConfirmed(true);
		// Cancelling the confirm timer stops onTimer from moving the knock to another target after
		// it has been confirmed.
		if(timerConfirm!=null){
			GEGateEngine.getGateEp().utilTimerCancel(timerConfirm);
			timerConfirm = null;
		}
		if(call.isIncomingWhenCalling()==false){
			GEGateEngine.getInstance().stopRingbackTone();
		}
		// The call's maximum duration depends on whether its number counts as mobile under
		// isMobile.
		call.setMaxDuration(isMobile(call.getNumber())?GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_DURATION_MOBILE:GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_DURATION_EYE,false);
		call.connectMedia();
	}
	
	/**
	 * Maps a DTMF digit onto the info path: a digit starting with "*" or "0" unlocks and one
	 * starting with "9" confirms, so "0" calls doUnlock and "5" does nothing.
	 */
	public void onDtmfDigit(GEGateCall call,OnDtmfDigitParam prm){
		String digit = prm.getDigit();
		GEEngine.println("Knock onDtmfDigit:digit="+digit);
		if(digit.startsWith("*")||digit.startsWith("0")){
			OnDortetixInfoParam param = new OnDortetixInfoParam();
			param.setInfo("unlock");
			onDortetixInfo(call, param);
		}else if(digit.startsWith("9")){
			OnDortetixInfoParam param = new OnDortetixInfoParam();
			param.setInfo("confirm");
			onDortetixInfo(call, param);
		}
	}
	
	/**
	 * Handles a space-separated message of at least four words, such as "READY <sessionId> x
	 * <number>". Before confirmation, the index moves to <number> if it is in targets and the
	 * current target is redialed at once. Shorter messages, other commands and other session ids
	 * are ignored.
	 */
	public void onInstantMessage(OnInstantMessageParam param){
		String msg = param.getMsgBody();
		String[] cmds = msg.split(" ");
		if(cmds.length<=3) return;
		GEEngine.println("Knock onInstantMessage"+cmds[1]+":"+sessionId);
		String cmd = cmds[0];//READY
		if(cmd.equals("READY")&&cmds[1].equals(sessionId)&&!isConfirmed()){
			resetTarget(cmds[3]);
			GEEngine.println("new target to "+getTarget());
			releaseAndCall(GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_RETRY_CALL_NOW);
		}		
	}
	
	/**
	 * Each unlock request restarts the unlock wait timer, so only the latest request's timeout can
	 * report failure.
	 */
	public void doUnlock(GEGateCall call){
		GEGateEngine.getInstance().getGateObserver().notifyDoUnlock(this, call);		
		GEEngine.println("doUnlock wait:"+unlock_waiting);
		if(timerUnlockWait!=null){
			GEGateEngine.getGateEp().utilTimerCancel(timerUnlockWait);
			timerUnlockWait = null;
		}
		tsUnlock = new Date();
		this.unlock_waiting = true;
		timerUnlockWait = GEGateEngine.getGateEp().utilTimerScheduleGate(this, GET_TYPE_UNLOCK_WAIT, GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_UNLOCK_TIMEOUT);
	}
	
	public void onDortetixInfo(GEGateCall call,OnDortetixInfoParam param){
		String info = param.getInfo();
		GEEngine.println("knock:onDortetixInfo ="+info);
		if(info.equalsIgnoreCase("confirm")){
			doConfirm(call);
		}else if(info.equalsIgnoreCase("unlock")){
			doUnlock(call);
		}
	}

	/**
	 * Incoming knock: it owns the answered call from the start and sets no targets or session id.
	 */
	public GEGateKnock(GEGateCall call,GEGateAccount acc){
		myAcc = acc;
		setType(KNOCK_INCOMING);
		calls.clear();
		addCall(call);
		callee = call.getRemoteNumber();
		cleanup = false;
		tsStart = new Date();
		GEGateEngine.getInstance().getGateObserver().notifyKnockState(this, "incoming", call);
	} 
	
	/**
	 * Outgoing knock: it registers itself on the account and waits for prepareKnock to supply
	 * targets, so index stays -1 until then.
	 */
	public GEGateKnock(String _num, GEGateAccount _acc) {
		setType(KNOCK_OUTGOING);
		myAcc = _acc;
		myAcc.setMyKnock(this);
		callee = _num;
		index = -1;
		connected = false;
		cleanup = false;
		calls.clear();
		sessionId = getSessionId();
		setConfirmed(false);
		tsStart = new Date();
		GEGateEngine.getInstance().getGateObserver().notifyKnockState(this, "outgoing",null);
	}
	
	/**
	 * Central call-state handler. For incoming calls it confirms or cleans up. For outgoing calls
	 * it manages the confirm timer, connects media or waits for confirmation, and on disconnect
	 * decides between push, the next target, a retry or cleanup. Exceptions are only logged.
	 */
	public void onCallState(GEGateCall call, OnCallStateParam prm){
		CallInfo ci;
		pjsip_inv_state state;
        try {
        	ci = call.getInfo();
        	if (ci==null){
        		Log.e(callee,"Call.getInfo failed");
        		return;
        	}
        	state = ci.getState();

        	// For an incoming call only CONFIRMED and DISCONNECTED matter; the other states fall
        	// through to the return.
        	if(ci.getRole()==pjsip_role_e.PJSIP_ROLE_UAS) { // incoming call
        		GEEngine.println("call state "+ci.getStateText());
        		if(state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED){
        			addCall(call);
					doConfirm(call);
        		}else if (pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED==state){
        			call.resetKnock();
        			removeCall(call);
        			doCleanup(call);
        		}
        		return;
        	}

			if(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED!=state){
				// Any progress before disconnect means the target responded, so the no-1xx timer
				// that would trigger a push is cancelled.
				if(timer1xx!=null){
					GEGateEngine.getGateEp().utilTimerCancel(timer1xx);
					timer1xx = null;
				}
				// Records once per call whether it reached ringing or the early state.
				if(!call.isDortetixRes()){
					call.setDortetixRes(ci.getLastStatusCode()==pjsip_status_code.PJSIP_SC_RINGING ||
					pjsip_inv_state.PJSIP_INV_STATE_EARLY==state);
				}
				if(!isResponse()&&!isMobile(call.number))
				{
					setResponse(ci.getLastStatusCode()==pjsip_status_code.PJSIP_SC_RINGING ||
							pjsip_inv_state.PJSIP_INV_STATE_EARLY==state);
				}
				// Started once per knock while it is unconfirmed; mobile targets and others use
				// different waiting times.
				if(!isConfirmed()&&!call.isToCenter()){
					if(timerConfirm==null){
						timerConfirm = GEGateEngine.getGateEp().utilTimerScheduleGate(this, GET_TYPE_CONFIRM_TIMEOUT, isMobile(call.getNumber())?GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_WAIT_CONFIRM_MOBILE:GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_WAIT_CONFIRM_EYE);
						GEEngine.println("waiting for confirm");
					}
				}
			}
			
			if(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED == state){
				if(!call.isToCenter()){
					connected = true;
					waitingPush = false;
					if(timerWaitingPush!=null) {
						GEGateEngine.getGateEp().utilTimerCancel(timerWaitingPush);
						timerWaitingPush = null;
					}
				}
				tsConnected = new Date();
				// A mobile target or a center knock counts as confirmed as soon as it answers;
				// otherwise only early media is connected and the knock waits for a confirm via
				// DTMF or info.
				if(isMobile(call.getNumber())||isToCenter()){
					this.doConfirm(call);
					if(!call.isToCenter()){
						tsConfirmed = new Date();
						GEGateEngine.getInstance().getGateObserver().notifyKnockState(this, "confirmed", call);
					}
				}else{
					call.connectMediaEarly();
					GEGateEngine.getInstance().getGateObserver().notifyKnockState(this, "waiting", call);
				}
				// Once the knock's main call is up, a single monitor call to the center number is
				// added if the profile asks for it. When a center call is confirmed on a knock
				// that is not itself to the center, that call goes through doConfirm.
				if(!call.isToCenter()&&!isToCenter()){
					GEGateProfile prof = (GEGateProfile)GEGateEngine.getInstance().getProfile();
					if(prof.isToCenter()&&prof.getCenterNumber()!=null&& !hasMonitorCall()){
						GEGateCall cmcall = myAcc.placeMonitorCall(this, prof.getCenterNumber());
						if(cmcall!=null){
							addCall(cmcall);
						}
					}
				}else if(!isToCenter()){
					this.doConfirm(call);
				}
			}else if(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED==state){
				// Losing a center monitor call only drops it from the list; the knock goes on.
				if(call.isToCenter())
				{
					call.hangup(null);
					removeCall(call);
					return;
				}
				boolean isLatestCall = false;
				if(call==calls.getFirst()){
					isLatestCall = true;
				}
				GEEngine.println("isLatestCall calls size "+calls.size());
				GEGateKnock knock = call.getKnock();
				removeCall(call);
				GEEngine.println("removeCall calls size "+calls.size()+isLatestCall);
				// An older attempt ended while a newer call is the head. The knock is cleaned up
				// only if both it and this call were confirmed, or if no non-center call is left.
				if(!isLatestCall){
					GEEngine.println("ignore call release of ");
					if((this.isConfirmed()&&call.isConfirmed())||!hasActiveCall()){
						knock.doCleanup(call);
					}
					return;
				}
				// Before any push, a 404 from the target triggers a push and clears connected.
				// After the push, the knock moves to the next target unless it is still waiting
				// for the push reply, and finishes when no target is left.
				boolean bCallFailed = !hasPushed();
				pjsip_status_code statusCode = ci.getLastStatusCode();
            	if(isToCenter())
            	{
            		finished = true;
            	}
            	else
            	{
            		if (bCallFailed) {
            			if(statusCode== pjsip_status_code.PJSIP_SC_NOT_FOUND){
            				this.doPush();
            				connected = false;
            			}
            		}
            		else{
            			synchronized (this) {
            				String nextTarget = this.getNextTarget();
            				if(!this.isWaitingPush())
            				{
            					if(nextTarget != null)
            					{
            						this.tryNextTarget();
            					}
            					else
            					{
            						finished = true;
            					}
            					
            				}
            			}
            		}
            		
            	}
				
            	// Otherwise the current target is redialed after NOW, or after the longer MASTER
            	// delay while a push is pending; an already pending retry is kept.
            	if(!finished&&!connected){
            		// try next
            		int timeout=GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_RETRY_CALL_NOW;
            		if(isWaitingPush()){
            			timeout = GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_RETRY_CALL_MASTER;
            		}
            		GEEngine.println("schedle to call to "+getTarget());
            		if(timerRetry==null){
            			timerRetry = GEGateEngine.getGateEp().utilTimerScheduleGate(this, GET_TYPE_TIMER_RETRY_KNOCK, timeout);
            		}
            	}else if(knock!=null){
            		GEEngine.println("onCallState:ready to cleanup knock"+knock.toString());
            		knock.doCleanup(call);
            	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Media state and media events need no knock-level handling.
	 */
	public void onCallMediaState(GEGateCall call,OnCallMediaStateParam prm){
	}
	public void onCallMediaEvent(GEGateCall call,OnCallMediaEventParam prm){
	}
	/**
	 * Each case clears its own timer field first, so the code it runs may schedule that timer
	 * again.
	 */
	public void onTimer(OnGETimerParam prm){
		int type = prm.getType();
		switch (type) {
		// A failure is reported only if an unlock is still awaited and none has succeeded.
		case GET_TYPE_UNLOCK_WAIT:
			timerUnlockWait = null;
			GEEngine.println("unlock:"+unlocked+" wait:"+unlock_waiting);
			if(unlock_waiting&&!unlocked){
				setUnlockStatus(false);
			}
			break;
		case GET_TYPE_CONFIRM_TIMEOUT:
			timerConfirm = null;
			synchronized (this) {
				if(isLastTarget())
				{
					finished = true;
					
				}
				else
				{
					this.tryNextTarget();
					GEEngine.println("change next call to " + this.getTarget());
					
				}
			}
			if(finished)
			{
				this.doCleanup(null);
			}
			else
			{
				// releaseAndCall schedules only when timerRetry is null, so any pending retry is
				// dropped first to force a redial with the NOW delay.
				if(timerRetry!=null){
					GEGateEngine.getGateEp().utilTimerCancel(timerRetry);
					timerRetry = null;
				}
				releaseAndCall(GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_RETRY_CALL_NOW);
			}
			break;
			
		// No provisional response in time: the knock pushes and redials the current target after
		// the MASTER delay.
		case GET_TYPE_TIMER_1XX:
			timer1xx = null;
			this.doPush();
			releaseAndCall(GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_RETRY_CALL_MASTER);
			break;
		case GET_TYPE_TIMER_FINISH:
			if(!hasConfirmedCall()){
				doCleanup(null);
			}
			break;
		// Clears any confirm timer from the previous attempt, then dials the current target; a
		// failed placement is logged and timerRetry is still cleared.
		case GET_TYPE_TIMER_RETRY_KNOCK: 
		{
			String targetCall = getTarget();
			
			if(this.isMobile(targetCall) && this.isResponse()){
				doCleanup(null);
				break;
			}
			
			if(timerConfirm!=null){
				GEGateEngine.getGateEp().utilTimerCancel(timerConfirm);
				timerConfirm = null;
			}
			
			try {
				
				GEGateCall call = myAcc.placeKnockCall(this,targetCall);	
				addCall(call);
				GEGateEngine.getInstance().getGateObserver().notifyKnockState(this,"trying", call);
			} catch (Exception e) {
				e.printStackTrace();
			}
			timerRetry = null;
			break;
		}
		
		// The push wait is over, so the knock moves to the next target and redials it at once, or
		// cleans up when the list is exhausted.
		case GET_TYPE_WAITING_PUSH:
            timerWaitingPush =null;
			waitingPush = false;
			if(timerConfirm!=null){
				GEGateEngine.getGateEp().utilTimerCancel(timerConfirm);
				timerConfirm = null;
			}
			GEEngine.println("getTarget"+getTarget()+" master="+master);
			boolean ok;
			synchronized(this){
				ok = tryNextTarget();
				GEEngine.println("try change next call to "+getTarget());
			}
			if(ok){
				if(timerRetry!=null){
					GEGateEngine.getGateEp().utilTimerCancel(timerRetry);
				}
				timerRetry = GEGateEngine.getGateEp().utilTimerScheduleGate(this, GET_TYPE_TIMER_RETRY_KNOCK, GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_RETRY_CALL_NOW);
			}else{
				doCleanup(null);
			}
			break;
		}
	}
	/**
	 * Removes and hangs up all calls, then schedules a redial of the current target after the
	 * given delay. The loop runs once per original call and always takes the head, because
	 * removeCall shrinks the list. Errors while hanging up are ignored and the retry is still
	 * scheduled.
	 */
	public void releaseAndCall(int delay){
		GEEngine.println("releaseAndCall: calls="+calls.size()+",timerRetry="+timerRetry);
		try {
			for (int i = calls.size(); i > 0; --i) {
				GEGateCall call = calls.get(0);
				if(call!=null){
					GEEngine.println("releaseAndCall: hangup "+call.getId());
					removeCall(call);
					call.resetKnock();
					if(call.isActive()){
						call.hangup(null);
					}
				}
			}
		} catch (Exception e) {
		}
		// A retry that is already pending keeps its original delay.
		if(timerRetry==null){
			timerRetry = GEGateEngine.getGateEp().utilTimerScheduleGate(this, GET_TYPE_TIMER_RETRY_KNOCK,delay);
		}
	}
	
	/**
	 * A number counts as mobile when it has 11 characters or starts with "0", so "0123" and
	 * "12345678901" are mobile and "1234" is not; a null number throws.
	 */
	public boolean isMobile(String number){
		return number.length()==11||number.startsWith("0");
	}

	/**
	 * Advances index when a later target exists; with 3 targets, index 1 becomes 2 and returns
	 * true, while index 2 returns false and stays.
	 */
	public boolean tryNextTarget(){
		if((index+1)<targets.size()){
			index++;
			GEEngine.println("tryNextTarget to "+index+" as:"+targets.get(index));
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * True only when index points at the last entry; with index -1 and an empty list it is also
	 * true.
	 */
	public boolean isLastTarget()
	{
	    return (index+1)==targets.size();
	}
	
	public String getNextTarget(){
		if((index+1)<targets.size()){
			return targets.get(index+1);
		}
		return null;
	}
	
	
	public void resetFirstTarget(){
		index = 0;
	}
	
	/**
	 * Moves index to the last entry equal to number; if none matches, index is unchanged.
	 */
	public void resetTarget(String number){
		for (int i=0;i<targets.size();i++) {
			if(targets.get(i).equals(number)){
				index = i;
			}
		}
	}
    
	/**
	 * Returns "s" followed by the current time as MMddHHmmss, so the id has second resolution.
	 */
	public  String getSessionId(){
		String dateFormat = "MMddHHmmss";
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		return "s"+format.format(new Date());
	}

	/**
	 * Runs at most once per makeFirstKnock. It marks the knock as waiting and starts the push-wait
	 * timer before the HTTP request. A reply with code 200 and at least one client leaves the
	 * timer running; any other parsed reply replaces it with a 10-delay timer so the push-wait
	 * handler moves on soon. A null reply changes nothing.
	 */
	public void doPush(){
		if(pushed) return;
		String target = getTarget();
		String url = GEJsonType.getUrl("pushcall",myAcc.getLocalNumber(),sessionId,target);
		GEEngine.println("doPush to "+url);
		pushed = true;
		waitingPush = true;
		timerWaitingPush = GEGateEngine.getGateEp().utilTimerScheduleGate(this, GET_TYPE_WAITING_PUSH, GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_PUSH_WAIT);
		new GEAsyncHttp(null){
			@Override
			protected void onPostExecute(JSONObject result) {
				GEEngine.regThread();
				if(result!=null){
					int code;
					boolean goon = false;
					try {
						code = result.getInt("code");
						if(code==200){
							goon = result.getInt("clients")>0;
							GEEngine.println("push ok."+result.toString());
						}else{
							GEEngine.println(result.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!goon){
						if(timerWaitingPush!=null){
							GEGateEngine.getGateEp().utilTimerCancel(timerWaitingPush);
						}
						timerWaitingPush = GEGateEngine.getGateEp().utilTimerScheduleGate(GEGateKnock.this, GET_TYPE_WAITING_PUSH, 10);
					}
				}
			}
		}.execute(new HttpUriRequest[]{GEHttpClient.getHttp(url)});
	}
	
	/**
	 * An empty list leaves index as it was, so getTarget then returns "".
	 */
	public void setTargets(StringVector tar){
		targets = tar;
		if(targets.size()>0){
			index = 0;
		}
	}
	
	public GEAccount getAcc() {
		return myAcc;
	}

	public void setAcc(GEGateAccount acc) {
		this.myAcc = acc;
	}

	public String getCallee() {
		return callee;
	}
	
	/**
	 * Returns "" rather than throwing when index is out of range, for example -1 before targets
	 * arrive.
	 */
	public String getTarget(){
		return (index>=0&&index<targets.size())?targets.get(index):"";
	}
	
	/**
	 * Numbers of 10 or more characters are returned unchanged. Shorter ones keep their last four
	 * digits and get the first six characters of the local user as a prefix, so user "1234567890"
	 * and target "56" give "1234560056". A non-numeric target throws NumberFormatException.
	 */
	public String fillLocalTarget(String target){
		String localNum = myAcc.getCfg().getProfile().getUser();
		if(target.length()>=10) return target;
		int shortNum = Integer.parseInt(target);
		return String.format("%s%04d",localNum.substring(0, 6),shortNum%10000);
	}
	
	/**
	 * Asks the server for the callee's targets. Code 200 with a non-empty address list stores it
	 * and starts dialing, 404 reports "notfound", and other codes report "failed"; the last two
	 * also clean up. A null reply or an empty list leaves the knock idle.
	 */
	public void prepareKnock(){
		GEEngine.println("prepareKnock of "+callee);
		
		String target = callee;
		// This callee is replaced by a fixed target string and marks the whole knock as going to
		// the center.
		if(callee.equals("0000"))
		{
		    target = "*%23*0000*%23*";
		    setToCenter(true);
		}
		
		String url = GEJsonType.getUrl("target",myAcc.getLocalNumber(),target);
		new GEAsyncHttp(null){
			@Override
			protected void onPostExecute(JSONObject result) {
				GEEngine.regThread();
				if(result!=null){
					int code;
					try {
						code = result.getInt("code");
						if(code==200){
							GEEngine.println("get targets result: "+result);
							JSONArray targetsArr= result.getJSONArray("address");
							if(targetsArr!=null){
								StringVector targets = new StringVector();
								for (int i = 0; i < targetsArr.length(); i++) {
									String element = targetsArr.getString(i);
									targets.add(element);
								}
								if(targets.size()>0){
									setTargets(targets);
									makeFirstKnock();
								}
							}
						}else if(code==404){
							GEGateEngine.getInstance().getGateObserver().notifyKnockState(GEGateKnock.this,"notfound",null);
							doCleanup(null);
						}else{
							GEGateEngine.getInstance().getGateObserver().notifyKnockState(GEGateKnock.this,"failed",null);
							doCleanup(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(new HttpUriRequest[]{GEHttpClient.getHttp(url)});
	}

	public void removeCall(GECall call){
		if(calls.contains(call)){
			calls.remove(call);
		}
	}
	
	public void addCall(GEGateCall call){
		calls.addFirst(call);
	}
	
	/**
	 * Resets the push and confirm state and dials the current target. It then starts the 1xx and
	 * finish timers and the ringback tone. With no target or account it only logs, and no timers
	 * are started.
	 */
	public void makeFirstKnock(){
	     	master = getTarget();
	    	pushed = false;
	    	waitingPush = false;
	    	connected = false;
	    	setConfirmed(false);
			if (master != null && master.length() > 0 && myAcc!=null) {
				try {
					GEGateCall call = myAcc.placeKnockCall(this,master);
					addCall(call);
					GEGateEngine.getInstance().getGateObserver().notifyKnockState(this,"trying", call);
					timer1xx = GEGateEngine.getGateEp().utilTimerScheduleGate(this, GET_TYPE_TIMER_1XX, GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_GOT_1xx);
					timerFinish = GEGateEngine.getGateEp().utilTimerScheduleGate(this, GET_TYPE_TIMER_FINISH, GEGateTimeoutDef.TIMEOUT_DEFAULT_KNOCK_FINISH);
					GEGateEngine.getInstance().startRingbackTone();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				GEEngine.println("makeCall failed num="+master+" acc="+myAcc);
			}
	}
	
	public String getStageText(){
		return "outgoing "+index;
	}
	
	public boolean hasPushed(){
		return pushed;
	}
	
	public boolean isWaitingPush(){
		return waitingPush;
	}
	/**
	 * Safe to call repeatedly: "ended" is sent only once, while timers and calls are released on
	 * every call. The account's knock is cleared only if it still points at this knock.
	 */
	public void doCleanup(GEGateCall call) {
		GEEngine.println("cleanup knock for "+callee);
		if(call==null||call.isIncomingWhenCalling()==false){
			GEGateEngine.getInstance().stopRingbackTone();
		}
		finished = true;
		if(!cleanup){
			tsEnd = new Date();
			GEGateEngine.getInstance().getGateObserver().notifyKnockState(this, "ended",call);
			cleanup = true;
		}
		if(myAcc.getMyKnock()==this)
		{
			myAcc.setMyKnock(null);
		}
		if(timer1xx!=null){
			GEGateEngine.getGateEp().utilTimerCancel(timer1xx);
			timer1xx = null;
		}
		if(timerRetry!=null){
			GEGateEngine.getGateEp().utilTimerCancel(timerRetry);
			timerRetry = null;
		}
		if(timerWaitingPush!=null){
			GEGateEngine.getGateEp().utilTimerCancel(timerWaitingPush);
			timerWaitingPush = null;
		}
		if(timerUnlockWait!=null){
			GEGateEngine.getGateEp().utilTimerCancel(timerUnlockWait);
			timerUnlockWait = null;
		}
		if(timerConfirm!=null){
			GEGateEngine.getGateEp().utilTimerCancel(timerConfirm);
			timerConfirm = null;
		}
		if(timerFinish!=null){
			GEGateEngine.getGateEp().utilTimerCancel(timerFinish);
			timerFinish =null;
		}
		
		// Only calls still active are hung up; each failure is caught so the remaining calls are
		// still released.
		for (GEGateCall gateCall : calls) {
			if(gateCall!=null){
				try {
					if(gateCall.isActive()){
						gateCall.resetKnock();
						gateCall.hangup(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		calls.clear();
		GEGateEngine.getInstance().resetKnock(this);
		GEEngine.println("cleanup knock done");
	}
	
	/**
	 * A false status does not clear an earlier success, because unlocked only latches true. The
	 * status is sent to every call that is still active.
	 */
	public void setUnlockStatus(boolean hasPass){
		if(timerUnlockWait!=null){
			GEGateEngine.getGateEp().utilTimerCancel(timerUnlockWait);
			timerUnlockWait = null;
		}
		this.unlock_waiting = false;
		if(hasPass) unlocked = true;
		GEEngine.println("sendUnlockStatus unlock:"+unlocked+" wait:"+unlock_waiting);
		for (int i = 0; i < calls.size(); i++) {
			GEGateCall call = calls.get(i);
			if(call.isActive()){
				GEEngine.println("sendUnlockStatus "+hasPass+" to call"+call.getId());
				call.sendUnlockStatus(hasPass);
			}
		}
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * For an outgoing knock with a current target this returns the target; otherwise it returns
	 * callee.
	 */
	public String getLastNumber(){
		String number = callee;
		if(this.type==KNOCK_OUTGOING){
			String trg = getTarget();
			if(trg.length()>0) number = trg;
		}
		return number;
	}

	public boolean hasMonitorCall() {
		for (GEGateCall call: calls) {
				if(call.isToCenter()){
					return true;
				}
		}
		return false;
	}
	
	/**
	 * True if any non-center call is in the list, whatever its call state.
	 */
	public boolean hasActiveCall()
	{
	    for (GEGateCall call: calls) {
			if(!call.isToCenter()){
				return true;
			}
	}
	return false;
	}

	/**
	 * Used by the finish timer: a confirmed non-center call keeps the knock alive past the finish
	 * timeout.
	 */
	private boolean hasConfirmedCall() {
		for (GEGateCall call: calls) {
			if(!call.isToCenter()&&call.isConfirmed()){
				return true;
			}
		}
		return false;
	}
}
