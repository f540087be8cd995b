/*
 * Specializes the engine for a gate device. Profiles are forced to auto-answer without ringing,
 * and the gate endpoint and account are each created once and shared with the base class. Outgoing
 * calls run through one knock object held in myKnock: placeCall reuses or replaces it after
 * clearing existing calls, and hangup, hangupAll and the unlock and camera setters act on it
 * first. nmsGetDetail requests details for the profile user, and its listener feeds the reply into
 * updateDetail, which sets teleCaller and profile fields and then reapplies the profile.
 */
package com.dortetix.geservice.service;

import android.os.Bundle;
import android.util.Log;

import com.dortetix.geservice.api.GEGateProfile;
import com.dortetix.geservice.api.GEProfile;
import com.dortetix.geservice.api.utils.GEHttpsUtils;
import com.dortetix.geservice.api.utils.GEJsonType;
import com.dortetix.geservice.api.utils.GENmsHttp;
import com.dortetix.geservice.api.utils.OnNmsRespListener;
import com.dortetix.gesua2.CallOpParam;
import com.dortetix.gesua2.pjsip_role_e;
import com.dortetix.gesua2.pjsip_status_code;

import org.json.JSONException;
import org.json.JSONObject;

class GEGateEngine extends GEEngine {
	private String TAG = getClass().getName();

	private GEGateAccount myGateAcc = null;
	private GEGateEndpoint myGateEp = null;
	private GEGateKnock myKnock = null;


	public GEGateKnock getMyKnock() {
		return myKnock;
	}

	public void setMyKnock(GEGateKnock mKnock) {
		myKnock = mKnock;
	}

	private String teleCaller;

	public String getTeleCaller() {
		return teleCaller;
	}


	protected GEGateEngine() {
		super();
	}

	/**
	 * Creates the shared instance on first use; regThread runs on every call, not only the first.
	 */
	static public GEGateEngine getInstance() {
		if (sInstance == null) {
			sInstance = new GEGateEngine();
		}
		regThread();
		return (GEGateEngine) sInstance;
	}


	public GEGateAppObserver getGateObserver() {
		return (GEGateAppObserver) observer;
	}

	@Override
	public void allocEndpoint() {
		// Stored in the base field ep as well, so inherited code drives the same endpoint.
		if (myGateEp == null) {
			myGateEp = new GEGateEndpoint();
			ep = myGateEp;
			Log.d(TAG, "allocEndpoint of GEGateEndpoint");
		}
	}

	static public GEGateEndpoint getGateEp() {
		return getInstance().getEndpoint();
	}

	private GEGateEndpoint getEndpoint() {
		return myGateEp;
	}

	@Override
	protected void allocAccount(GEProfile profile) {
		if (myGateAcc == null) {
			myGateAcc = new GEGateAccount(myAccCfg);
			myAcc = myGateAcc;
			Log.d(TAG, "allocAccount of GEGateAccount");
		}
		// Runs even when the account already existed, so each allocation re-forces auto-answer on
		// and auto-ring off.
		if (profile != null) {
			profile.setAutoRing(false);
			profile.setAutoAnswer(true);
		}

	}

	@Override
	public void placeCall(String phoneNumber, int accId, Bundle param) {
		println("placeCall " + phoneNumber + " accId=" + accId);

		// Without an allocated account the call request is dropped silently.
		if (myGateAcc != null) {
			myKnock = myGateAcc.getMyKnock();
			if (myKnock != null) {
				// Dialling the callee of the running knock returns without restarting it; a
				// different callee cleans up the old knock first.
				if (myKnock.getCallee().equals(phoneNumber)) {
					println("placeCall: skip active  knock for " + phoneNumber);
					return;
				} else {
					println("placeCall: switch " + myKnock.getCallee() + " to " + phoneNumber);
					myKnock.doCleanup(null);
				}
				myKnock = null;
			}
			// Leftover calls are hung up so the new knock starts with no calls.
			if ( GEGateCall.getCallCount() > 0) {
				println("placeCall: hangupall calls count=" + GEGateCall.getCallCount());
				ep.hangupAllCalls();
			}

			myKnock = new GEGateKnock(phoneNumber, myGateAcc);
			myKnock.prepareKnock();
		}
	}

	@Override
	public void answer(int callId, int code) {
		regThread();
		GECall call = GECall.lookup(callId);
		if (call != null) {
			try {
				// Only incoming calls are answered. Code 200 also stops the ring tone; other codes
				// answer without touching it.
				if (call.getInfo().getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
					if (code == 200) {

						GEEngine.getInstance().stopRingTone();
					}

					CallOpParam prm = new CallOpParam();
					prm.setStatusCode(pjsip_status_code.swigToEnum(code));
					call.answer(prm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void resetKnock(GEGateKnock knc) {
		// Clears the field only when it still holds this knock, so an older knock finishing late
		// does not drop a newer one.
		if (myKnock == knc) {
			myKnock = null;
		}
	}


	@Override
	public void hangupAll() {
		if (myKnock != null) {
			synchronized (myKnock) {
				println("hangupAll:ready to cleanup knock" + myKnock.toString());
				myKnock.doCleanup(null);
				myKnock = null;
			}
		} else {
			if (GEGateCall.getCallCount() > 0) {
				println("placeCall: hangupall calls count=" + GEGateCall.getCallCount());
				ep.hangupAllCalls();
			}
		}

		println("GEGateEngine::hangupAll");

	}

	@Override
	public void hangup(int callId) {
		GEGateCall call = (GEGateCall) GEGateCall.lookup(callId);
		// Knock cleanup runs before the call is hung up; an unknown callId falls back to hanging
		// up everything.
		if (call != null) {
			GEGateKnock knc = call.getKnock();
			if (knc != null) {
				println("hangup:ready to cleanup knock" + knc.toString());
				knc.doCleanup(call);
			}
			try {
				if (call.isActive()) {
					println("GEGateEngine::hangup " + call.getId());
					call.hangup(null);
				}
			} catch (Exception ignored) {
			}
		} else {
			hangupAll();
		}
	}

	public void setUnlockStatus(boolean flag) {
		// Applies to the current knock, otherwise to every gate call.
		if (myKnock != null) {
			myKnock.setUnlockStatus(flag);
		} else {
			GEGateCall.setUnlockStatusToAll(flag);
		}
	}

	public void switchCameraDiv(int div) {
		if (myKnock != null) {
			println("GEGateEngine::switchCameraDiv " + div);
			myKnock.swichDivCap(div);
		} else {
			println("GEGateEngine::switchCameraDiv died" + div);
		}
	}

	public void setProfile(GEGateProfile profile, boolean saveIt) {
		profile.setAutoAnswer(true);
		profile.setAutoRing(false);
		super.setProfile(profile, saveIt);
	}

	@Override
	protected GEGateProfile allocProfile() {
		return new GEGateProfile();
	}

	/**
	 * getString and getInt throw when a key is missing, so one absent key aborts the update and
	 * returns false. Empty strings and ports of zero or less keep the current values.
	 */
	protected boolean updateDetail(JSONObject objDetail) {
		try {
			GEGateProfile profile = (GEGateProfile) getProfile();

			String v = objDetail.getString("tele_caller");
			if (v != null && v.length() > 0) {
				teleCaller = v;
			}
			v = objDetail.getString("cs_domain");
			if (v != null && v.length() > 0) {
				profile.setCsDomain(v);
			}
			int i = objDetail.getInt("cs_sipport");
			if (i > 0) {
				profile.setPort(i);
			}
			v = objDetail.getString("center_number");
			if (v != null && v.length() > 0) {
				profile.setCenterNumber(v);
			}

			println("GEGateEngine::updateDetail succ "  +
					profile.getUser() );

			GEEngine.regThread();
			setProfile(profile);

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

	}

	public boolean nmsGetDetail() {
		String user = getProfile().getUser();
		// Returns false without a request when there is no user, and true once the request is
		// issued even if execute throws.
		if (user != null && user.length() != 0) {
			String url = GEJsonType.getUrl("detail", user);
			println("nmsGetDetail to " + url);

			GENmsHttp detailRequest = new GENmsHttp(getContext(), new OnNmsRespListener() {
				@Override
				public void onResp(JSONObject objResp) {
					try {
						// Only a reply with code 200 and a detail object updates anything; JSON
						// errors are ignored.
						if (objResp != null && objResp.getInt("code") == 200) {
							JSONObject objDetail = objResp.getJSONObject("detail");
							if (objDetail != null) {
								GEGateEngine.this.updateDetail(objDetail);
							}
						}
					} catch (JSONException e) {
						return;
					}
				}
			});

			try {
				detailRequest.execute(GEHttpsUtils.methodGet(url, getProfile()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		return false;
	}

    private int isIncomingAnswerOrBusyType = 0;


    public void setIncomingAnswerOrBusy(int type) {
        isIncomingAnswerOrBusyType = type;
    }
    public int getIsIncomingAnswerOrBusyType() {
        return isIncomingAnswerOrBusyType;
    }
}
