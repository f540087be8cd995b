/*
 * Runs one PJSUA2-based SIP endpoint as a lazily created singleton and offers account, call, audio
 * and ringtone operations on it. init must come first: it creates, configures and starts the
 * native library, opens a TCP transport, ranks codecs, arms a repeating registration check and may
 * load a saved JSON profile, while deinit saves the config and tears the endpoint down. Profiles
 * pass from setProfile or loadConfig into the shared GEAccountConfig, which drives creating or
 * modifying the single account and is written back to gate.json. Call and audio methods such as
 * answer and hangup first register the calling thread with the library through regThread, since
 * the static endpoint is reached from arbitrary threads.
 */
package com.dortetix.geservice.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.dortetix.geservice.R;
import com.dortetix.geservice.api.utils.GEJsonType;
import com.dortetix.geservice.api.GEProfile;
import com.dortetix.gesua2.AccountConfig;
import com.dortetix.gesua2.AccountInfo;
import com.dortetix.gesua2.AudDevManager;
import com.dortetix.gesua2.AudioDevInfo;
import com.dortetix.gesua2.AudioMedia;
import com.dortetix.gesua2.AudioMediaPlayer;
import com.dortetix.gesua2.CallInfo;
import com.dortetix.gesua2.CallMediaInfo;
import com.dortetix.gesua2.CallMediaInfoVector;
import com.dortetix.gesua2.CallOpParam;
import com.dortetix.gesua2.CodecInfo;
import com.dortetix.gesua2.CodecInfoVector;
import com.dortetix.gesua2.EpConfig;
import com.dortetix.gesua2.LogConfig;
import com.dortetix.gesua2.StringVector;
import com.dortetix.gesua2.TransportConfig;
import com.dortetix.gesua2.UaConfig;
import com.dortetix.gesua2.pj_log_decoration;
import com.dortetix.gesua2.pjmedia_orient;
import com.dortetix.gesua2.pjmedia_type;
import com.dortetix.gesua2.pjsip_inv_state;
import com.dortetix.gesua2.pjsip_role_e;
import com.dortetix.gesua2.pjsip_status_code;
import com.dortetix.gesua2.pjsip_transport_type_e;
import com.dortetix.gesua2.pjsua_call_media_status;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONException;

class GEEngine

{
	/**
	 * Created on first use by getInstance and never cleared, so it outlives deinit; only the
	 * static ep is reset there.
	 */
	static protected GEEngine sInstance = null;

	public static String version="0.1.2";

	public static int buildtime=20180601;



	/**
	 * Static, so one endpoint is shared by the static helpers and every caller; allocEndpoint
	 * creates it once and deinit deletes and nulls it.
	 */
	public static GEEndpoint ep;

	/**
	 * Used for the ringtone player and the bundled tone URIs; until setContext is called, no new
	 * ringtone player is created.
	 */
	private Context context=null;
	public GEAppObserver observer = null;

	/**
	 * Set only after libStart succeeds, so a failed init can be tried again; deinit clears it.
	 */
	private boolean inited = false;
	protected String appDir;
	protected GEAccount myAcc = null;
	protected GEAccountConfig myAccCfg = null;
	protected GEProfile myProfile=null;

	private EpConfig epConfig=new EpConfig();
	private TransportConfig sipTpConfig=new TransportConfig();
	private	GELogWriter logWriter=null;
	protected String configPath;
	private final String configName="gate.json";
	private final int LOG_LEVEL=4;
    private final int DEBUG_LEVEl=4;





	private String TAG=getClass().getName();

	/**
	 * One MediaPlayer shared by ringtone and ringback; while it exists, a new start reuses it
	 * whatever URI is passed.
	 */
	private MediaPlayer mRingtonePlayer	= null;


	public String getConfigPath() {
		return configPath;
	}
	static public void loadLibrary(){
		System.loadLibrary("gesua2");
		System.out.println("Library with JNI/OPENSL loaded");
	}
	/**
	 * Registers the current thread with the library under a name built from its thread id, e.g.
	 * "thread:1234"; it does nothing before the endpoint exists or when the thread is already
	 * known, and failures are only printed.
	 */
	static public void	regThread() {
		if (ep!=null)if (!ep.libIsThreadRegistered()) {
			try {
				ep.libRegisterThread("thread:"+ android.os.Process.myTid());
			}catch (Exception e)	{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Registers the caller's thread on every call, so callbacks can reach the library just by
	 * fetching the engine.
	 */
	static public GEEngine getInstance() {
		if (sInstance == null) {
			sInstance = new GEEngine();
		}

		regThread();
		return sInstance;
	}

	/**
	 * Once the endpoint exists, the line also goes to the library log at level 4, with the
	 * context's string form as sender; it is then written to logcat.
	 */
	public static void println(String str) {
		GEEngine engine = GEEngine.getInstance();
		if (engine == null) {
			return;
		}
		if (getEndpoint() != null) {
			getEndpoint().utilLogWrite(4,engine.getContext().toString(),str );
		}
		Log.d("geengine log", str);
	}


	public GEAccount getDefaultAcc()
	{
		return myAcc;
	}
    public GEProfile getProfile()
    {
        return myProfile;
    }

	private static GEEndpoint getEndpoint() {

		return ep;
	}
	public void allocEndpoint(){
	    if(ep==null){
            ep = new GEEndpoint();
        }

    }
	/**
	 * Runs once between deinit calls; later calls stop at the guard. A native step that fails
	 * returns early without setting inited, so the endpoint may be left created but not started.
	 */
	public void init(GEAppObserver appObserver,String appDir, GEProfile profile) {





		if (inited){return;}
		allocEndpoint();
		this.observer = appObserver;
		this.appDir = appDir;
		this.myProfile=profile;
		configPath=this.appDir+"/"+configName;

		Log.d(TAG, "init GEGateEngine enter" + appDir);
		// libCreate must come before libInit and libStart; on failure init just returns.
		try {
			ep.libCreate();
		} catch (Exception e) {
			return;
		}




		{
			epConfig.getLogConfig().setLevel(LOG_LEVEL);
			epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);
			epConfig.getUaConfig().setNatTypeInSdp(0);
			epConfig.getMedConfig().setNoVad(true);
			epConfig.getMedConfig().setVidPreviewEnableNative(true);
			LogConfig log_cfg = epConfig.getLogConfig();
			logWriter = new GELogWriter();

			log_cfg.setWriter(logWriter);
			// Clears the CR and newline decoration bits so each message reaches GELogWriter
			// without a trailing line ending.
			log_cfg.setDecor(log_cfg.getDecor() & ~(
					pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
							pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

			UaConfig ua_cfg = epConfig.getUaConfig();

			// With version 0.1.2 this gives "on <model> SDK:0.1.2 BLD:<buildtime> LIB:<library
			// version> PID:<pid>".
			ua_cfg.setUserAgent("on "+ Build.MODEL +" SDK:"+version+" BLD:"+ buildtime +" LIB:"+ep.libVersion().getFull() + " PID:" + android.os.Process.myPid());
			// A non-empty profile agent is prefixed, e.g. "Door" gives "Door on ..."; with no
			// profile or a null agent the prefix is "Android APP ", and an empty agent adds
			// nothing.
			if (myProfile != null && myProfile.getAgent() != null) {
				if (myProfile.getAgent().length() > 0) {
					ua_cfg.setUserAgent(myProfile.getAgent() + " " + ua_cfg.getUserAgent());
				}
			} else {
				ua_cfg.setUserAgent("Android APP " + ua_cfg.getUserAgent());
			}
			if(myProfile!=null){
				setCameraRotation(myProfile.getRotation());
			}
			StringVector stun_servers = new StringVector();
			stun_servers.add("stun.pjsip.org");
			// One worker thread, callbacks not tied to the main thread, and at most 16 calls at
			// once.
			ua_cfg.setThreadCnt(1);
			ua_cfg.setMainThreadOnly(false);
			ua_cfg.setMaxCalls(16);

		}

		// libInit applies the settings above; if it fails, inited again stays false.
		try {
			ep.libInit(epConfig);
		} catch (Exception e) {
			return;
		}

		// Create TCP transport.
		{
		// A transport failure is only printed, so the engine can still start without it.
		try
		{
			ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, sipTpConfig);
		} catch (Exception e) {
				System.out.println(e);
			}}




		// Created here, so setProfile and saveConfig rely on init having reached this point.
		myAccCfg = new GEAccountConfig();

		try {
			// Ranks codecs by id prefix: telephone-event/8000 gets 6, PCMA/8000 gets 1 and every
			// other codec 0, which PJSUA2 treats as disabled.
			CodecInfoVector codec_prios = ep.codecEnum();
			for (int i = 0; i < codec_prios.size(); i++)
			{
				CodecInfo info= codec_prios.get(i);
				String codec_id = info.getCodecId();

				if (codec_id.startsWith("PCMA/8000"))

				{
					info.setPriority((short)1);
					ep.codecSetPriority(codec_id, (short)1);

				} else	if (codec_id.startsWith("telephone-event/8000"))
				{
					info.setPriority((short)6);
					ep.codecSetPriority(codec_id, (short) 6);
				}
				else
				{
					ep.codecSetPriority(codec_id, (short)0);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		// libStart follows transport and codec setup; its failure is logged and init returns
		// without marking the engine ready.
		try {
				System.out.println("libStart begin");
				ep.libStart();
				System.out.println("libStart end");
		} catch (Exception e) {

				Log.e(TAG, "libStart failed " + e.toString());
				System.out.println("libStart failed...");
				return;
		}
		inited = true;
		regThread();
		Log.d(TAG, "log init GEGateEngine finish");
		System.out.println("init GEGateEngine finish");
		try {
			// Arms the first system check; onTimer re-arms it each time, so the check repeats.
			ep.utilTimerSchedule(this, GETimeoutType.TIMEOUT_TYPE_SYS_CHECK, GETimeoutDef.TIMEOUT_DEFAULT_SYS_CHECK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The saved file is applied through setProfile without being written back.
		if(myProfile!=null && myProfile.isAutoLoad() && new File(this.configPath).exists()){ //auto load profile will happen.

			loadConfig(this.configPath);

		}

	}
	/**
	 * Maps mode 0 to 270 degrees, 1 to natural, 2 to 90, 3 to 180 and any other value to unknown;
	 * e.g. mode 3 gives PJMEDIA_ORIENT_ROTATE_180DEG.
	 */
	public void setCameraRotation(int mode){
		pjmedia_orient orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_90DEG;
		switch(mode){
			case 0:
				orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_270DEG;
				break;
			case 1:
				orient = pjmedia_orient.PJMEDIA_ORIENT_NATURAL;
				break;
			case 2:
				orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_90DEG;
				break;
			case 3:
				orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_180DEG;
				break;
			default:
				orient = pjmedia_orient.PJMEDIA_ORIENT_UNKNOWN;
				break;
		}

		// The orientation reaches the account's default capture device only when endpoint, account
		// and its config all exist; otherwise the mode is dropped, not kept for later.
		if ( ep != null){
			try {
				if (myAcc != null){
					AccountConfig auc = myAcc.getCfg();
					if( auc !=null){
						int cap_dev = auc.getVideoConfig().getDefaultCaptureDevice();
						println("setCameraRotation==>"+mode+"| getDefaultCaptureDevice cap_dev" +cap_dev);
						ep.vidDevManager().setCaptureOrient(cap_dev, orient, true);
					}
				}
			} catch (Exception e) {
				System.out.println(e);
				e.printStackTrace();
			}
		}
	}
	 /**
	  * Builds the account object once from the shared myAccCfg; setProfile calls create on it
	  * afterwards.
	  */
	 protected void allocAccount(GEProfile profile){


		 if (myAcc == null) {
			 myAcc = new GEAccount(myAccCfg);

		 }

	 }


	public  void setProfile(GEProfile profile) {
		setProfile(profile,true);
	}

	/**
	 * Scans every audio device, logging each, and picks the first whose name fits the type ("JNI"
	 * fits "Android JNI", "OPENSL" fits "OpenSL ES Audio") for both capture and playback; any
	 * other type only logs the list.
	 */
	public void setAudioDevice(String type){

		if(getEndpoint()==null){
			return;
		}

		AudDevManager adm = getEndpoint().audDevManager();
		int i;
		for (i = 0; i < adm.getDevCount(); ++i) {
			AudioDevInfo adi;
			try {
				adi = adm.getDevInfo(i);
			}catch(Exception e){
				// A device that cannot be read ends the scan with no device chosen.
				e.printStackTrace();
				return;
			}

			println("dev:" +  i + " drv:" + adi.getDriver()+" name:"+adi.getName() + " count:in:"+adi.getInputCount()+"out:"+adi.getOutputCount());

			if(type.equals("JNI") && adi.getName().equals("Android JNI")){
				try {
					adm.setCaptureDev(i);
					adm.setPlaybackDev(i);
				}catch(Exception e){
					e.printStackTrace();
				}
				println("Set Audio dev for "+type+" id="+i);
				break;
			}
			if(type.equals("OPENSL") && adi.getName().equals("OpenSL ES Audio")){
				try {
					adm.setCaptureDev(i);
					adm.setPlaybackDev(i);
				}catch(Exception e){
					e.printStackTrace();
				}

				println("Set Audio dev for "+type+" id="+i);
				break;
			}

		}

	}
	/**
	 * Rotation and audio device are applied first; an empty user or CS domain then stops before
	 * any account work or save, so such a profile lives in memory only.
	 */
	public  void setProfile(GEProfile profile,boolean autoSave)

	{
		if (profile == null)
		{
			return;
		}
		myProfile=profile;
		setCameraRotation(profile.getRotation());

		if(myProfile.getAudioDevType().equals("JNI")){
			setAudioDevice("JNI");
		}else if(myProfile.getAudioDevType().equals("OPENSL")){
			setAudioDevice("OPENSL");
		}

		// A missing or empty NMS domain is replaced with the built-in default before it is handed
		// to GEJsonType.
		if(myProfile.getNmsDomain()==null || myProfile.getNmsDomain().length()==0){
			profile.setNmsDomain("nms.service.example");
		}
		GEJsonType.setNmsDomain(myProfile.getNmsDomain());
		if (myProfile.getUser().length()==0)
		{
			return;
		}

		if(myProfile.getCsDomain()==null || myProfile.getCsDomain().length()==0){
			return;
		}
		try{
			{

				regThread();
				// Creates the account when none exists or the config has no id URI yet; otherwise
				// the shared config takes the new profile, the account is modified and
				// registration follows the profile's enabled flag.
				if (myAcc == null	|| myAccCfg.getIdUri().isEmpty())
				{
					allocAccount(profile);
					myAccCfg.setProfile(profile);
					Log.d(TAG,"create account of "+ myAccCfg.getIdUri());
                    println("create account of "+ myAccCfg.getIdUri());

					myAcc.create(myAccCfg, true);

					// A disabled profile still creates the account, then turns its registration
					// off.
					if (!profile.isEnabled()){
						myAcc.setRegistration(false);
					}


				} else {
					println("modify account of "+myAccCfg.getIdUri() + "to " + myProfile.getUser());
                    boolean  active = myAcc.getInfo().getRegIsActive();
					myAccCfg.setProfile(profile);
					myAcc.modify(myAccCfg);
					myAcc.setRegistration(profile.isEnabled());
				}
			}
		}
		catch(Exception e){
		}


		// Failures in the account steps are discarded above, so the save still runs when autoSave
		// is true.
		if(autoSave){
			saveConfig(this.configPath);
		}

	}

	protected  GEProfile allocProfile(){
        return new GEProfile();
    }
	/**
	 * Reads the whole file in one token ("\\Z" is end of input). An empty file throws
	 * NoSuchElementException from next(), which is printed like a malformed file.
	 */
	protected  void loadConfig(String path)
	{

		Scanner in = null;
		try{
			in = new Scanner(new File(path));
			String gotConfig = in.useDelimiter("\\Z").next();
			// The parsing config is temporary; the engine's own myAccCfg gets the profile only
			// through setProfile.
			if(gotConfig.length()>0){
				GEAccountConfig cfg = new GEAccountConfig();
				GEProfile profile=allocProfile();
				cfg.loadConfig(profile,gotConfig);
				println("loadConfig of profile user" + cfg.getProfile().getUser());
				setProfile(profile,false);//the loaded profile is not saved back
			}
		}catch(FileNotFoundException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		}catch(NoSuchElementException e) {
			e.printStackTrace();
		}finally {
			if (in != null) {
				in.close();
			}
		}
	}
	/**
	 * Overwrites the file with the shared config's JSON; before init, while myAccCfg is null,
	 * nothing is written.
	 */
	private void saveConfig(String path){
		if (myAccCfg!= null) {
			try{
				String json = myAccCfg.saveConfig();
				PrintWriter out = new PrintWriter(path);
				out.println(json);
				out.close();
			}catch (JSONException e) {
				e.printStackTrace();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}


	}



	/**
	 * Deinitialize.
	 */
	public void deinit() {

		// Saves to the same path as configPath before the endpoint is destroyed.
		saveConfig(this.appDir+"/"+configName);
		Runtime.getRuntime().gc();
		try {
			ep.libDestroy();
		} catch (Exception e) {}
		if (ep != null) {

			ep.delete();
		}
		// Nulling the static endpoint and clearing inited let a later init build a fresh one; the
		// singleton instance is kept.
		ep = null;
		inited = false;
	}
	/**
	 * Dials the URI through the default account; with no account nothing happens.
	 */
	public void placeCall(String uri,int call,Bundle bundle) {

			if (myAcc != null) {
				try {
					myAcc.placeCall(uri);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}


	/**
	 * Answer call.
	 * @param code		(optional) New call status code (the final answer)
	 */

	public void answer(int callId,int code){
		regThread();
		GECall call = GECall.lookup(callId);
		if (call != null) {

			try {
				// Only incoming calls (UAS role) are answered, with code as the response status;
				// 200 with auto-ring also stops the ringtone first.
				if (call.getInfo().getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
					if(code==200 && GEEngine.getInstance().getProfile().isAutoRing() ){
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

	public void hangupAll(){
		regThread();
		println("GEEngine hangupAll now");
		ep.hangupAllCalls();
		if(GEEngine.getInstance().getProfile()!=null && GEEngine.getInstance().getProfile().isAutoRing()){
			GEEngine.getInstance().stopRingTone();
		}

	}


	/**
	 * Hangup the given call. An incoming call that is not yet confirmed
	 * is rejected with busy.
	 */
	public void hangup(int callId) {

		regThread();

		GECall call = GECall.lookup(callId);
		println("hangup "+callId + call);

		if (call != null) {
			try {
				CallInfo info = call.getInfo();

				// Starts at 200 and changes only for an unconfirmed incoming call, so an
				// unconfirmed outgoing call and a confirmed call of either role both end with 200.
				pjsip_status_code code = pjsip_status_code.PJSIP_SC_OK;

				if (info.getState() !=

						pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {


					if (info.getRole() ==
							pjsip_role_e.PJSIP_ROLE_UAS)
					{
						code = pjsip_status_code.PJSIP_SC_BUSY_HERE;
					}
				}
				CallOpParam prm = new CallOpParam();
				prm.setStatusCode(code);
				call.hangup(prm);
				println("hangup "+callId + " with "+code
						+ " state:"+ info.getStateText());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setMicrophoneMute(boolean on) {
		regThread();
		try {
			AudioMedia amdev = ep.audDevManager().getCaptureDevMedia();

			// Muting sets the capture device's receive level to 0; unmuting restores 1.0, the
			// unchanged level.
			float amp = 1.0f;
			if(on){
				amp = 0;
			}
			amdev.adjustRxLevel(amp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With on false, the playback level is set to 0, so playback is silenced; on sets it back to 1.0.
	 */
	public void setSpeakerphoneOn(boolean on) {
		regThread();
		try {
			AudioMedia amdev = ep.audDevManager().getPlaybackDevMedia();
			float amp = 1.0f;
			if(!on){
				amp = 0;
			}
			amdev.adjustTxLevel(amp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Play the specified wav file to the call.
	 *
	 * @param file              Full path to to an audio file (WAV).
	 * @param call              The call to use
	 * @param mix               specify mix player to speaker/mic.
	 */
	public void playWaveFile(String file,int		call,int mix) {
		regThread();
		try {
			AudioMedia amdev = ep.audDevManager().getPlaybackDevMedia();
			// A new player is built on every call, even for the same file.
			AudioMediaPlayer player = new AudioMediaPlayer();
			player.createPlayer(file);
			AudioMedia peer= null;
			GECall c =GECall.lookup(call);
			if (c!=null)
			{
				CallMediaInfoVector calmevec= c.getInfo().getMedia();

				// Takes the first audio stream that is active or on remote hold; if none, peer
				// stays null.
				for (long i =  0; i < calmevec.size(); i++) {
					CallMediaInfo cmi = calmevec.get((int)i);
					if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
							(cmi.getStatus() ==
									pjsua_call_media_status.
											PJSUA_CALL_MEDIA_ACTIVE ||
									cmi.getStatus() ==
											pjsua_call_media_status.
													PJSUA_CALL_MEDIA_REMOTE_HOLD))
					{

						peer = AudioMedia.
								typecastFromMedia(c.getMedia(
										i));
						break;
					}
				}
			}
			// For local or both, any earlier endpoint-level player is detached from the playback
			// device and replaced by the new one.
			if (GEWavDirection.WAV_DIR_LOCAL==mix||GEWavDirection.WAV_DIR_BOTH==mix){
				AudioMediaPlayer	wavmedia=ep.getWavMedia();
					if(wavmedia!=null){
						// A non-negative port id means the old player still has a port to stop.
						if(wavmedia.getPortId()>=0){
							wavmedia.stopTransmit(amdev);
						}
						ep.setWavMedia(null);
					}

				ep.setWavMedia(player);
				player.startTransmit(amdev);
			}
			// The call-level branch runs only for a known call id.
			if ((GEWavDirection.WAV_DIR_REMOTE==mix||GEWavDirection.WAV_DIR_BOTH==mix) && c!=null) {
				// For remote or both, the call's earlier player is swapped the same way; with
				// both, one player serves device and call, and without an audio stream it is
				// stored but not played.
				AudioMediaPlayer	wm =c.getWavMedia();
				if(wm !=null){
					if (wm.getPortId()>=0) {
						wm.stopTransmit(peer);
					}
					c.setWavMedia(null);
				}

				c.setWavMedia(player);
				if(c!=null&& peer != null){
					player.startTransmit(peer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Loads from the given path, or configPath when null, then returns the current profile, which
	 * stays the earlier one if loading failed.
	 */
	public GEProfile loadProfile(String path){
		regThread();
		if (path != null) {
			loadConfig(path);
		}else if(this.configPath!=null){
			loadConfig(this.configPath);
		}
		return getProfile();
	}
	/**
	 * @param ringFile custom ring file; when null, the bundled ringtone is used.
	 */
	public void startRingTone(String ringFile) {
		Uri alert = null;

		// A custom file is used as given; otherwise the bundled tone needs a context, and without
		// one the null URI falls through to the system default.
		if (ringFile !=null ) {
			println("startRingTone custom ringFile:" + ringFile);
			alert=Uri.parse(ringFile);
		}else{
			if(	context!=null ) {
				// Bundled ringtone.
				alert = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ringtone);
			}
		}
		startRingToneUri(alert);
	}
	/**
	 * @param ringtoneUri when null, the system default ringtone is used.
	 */
	public void startRingToneUri(Uri ringtoneUri) {
	   if(ringtoneUri==null){
		   ringtoneUri = Settings.System.DEFAULT_RINGTONE_URI;
	   }
		if(	context!=null ) {

			println("startRingTone "+mRingtonePlayer);

			// The player is built only when none exists, looping on the ring stream; if setup
			// fails the method returns before playing.
			if (mRingtonePlayer == null) {

				try {
					mRingtonePlayer =new MediaPlayer();
					mRingtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
					mRingtonePlayer.setLooping(true);
					mRingtonePlayer.setDataSource(this.context, ringtoneUri);
                    println("getRingtone default uri:" + ringtoneUri);
				}catch (Exception e) {
					e.printStackTrace();
					return;
				}

				}}
		if (mRingtonePlayer != null) {

			synchronized (mRingtonePlayer)
			{
				try {
					// A tone already playing is left alone, so starting ringback during a
					// ringtone, or the reverse, keeps the first sound.
					if(mRingtonePlayer.isPlaying()){return;}
					AudioManager audm= (AudioManager)this.context.getSystemService( Context.AUDIO_SERVICE);
					audm.setSpeakerphoneOn(true);
					println("mRingtonePlayer prepare now.");

					mRingtonePlayer.prepare();
					mRingtonePlayer.seekTo(0);
					mRingtonePlayer.start();

					println("mRingtonePlayer playing succ.");
				}catch (	IllegalStateException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void startRingTone() {
		startRingTone(null);
	}

	/**
	 * Releases and drops the player so the next start builds a new one, possibly with a different
	 * URI.
	 */
	public void stopRingTone() {
		if (mRingtonePlayer != null) {

			synchronized (mRingtonePlayer)
			{
				if (mRingtonePlayer != null) {
					if (mRingtonePlayer.isPlaying()) {
						mRingtonePlayer.stop();
					}
					mRingtonePlayer.release();
				}
			}
			mRingtonePlayer=null;
		}
	}

	public void startRingbackTone(String ringbackFile) {
		Uri alert = null;
		// A custom ringback is used only when non-empty and present on disk; e.g. a deleted file
		// falls back to the bundled ringback, which needs a context.
		if (ringbackFile!=null && ringbackFile.length()>0) {
			println("startRingbackTone custom ringbackFile:" + ringbackFile);
			if(new File(ringbackFile).exists())
			alert=Uri.parse(ringbackFile);
		}
		if(	alert==null&& context!=null ) {
			// Bundled ringback tone.
			alert=Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ringback);
			println("startRingbackTone internal ringbackFile:" + alert);
		}
		startRingToneUri(alert);
	}

	public void startRingbackTone() {

		// Needs a profile to have been set.
		startRingbackTone(myProfile.getRingbackFileCustom());

	}

	/**
	 * Ringback and ringtone share one player, so this stops whichever is playing.
	 */
	public void stopRingbackTone (){
		stopRingTone();
	}

	/**
	 * Called by the system-check timer: skipped without an enabled profile, otherwise re-registers
	 * when the account's registration is not active.
	 */
	public void checkOnlineStatus() {
		if (myProfile == null ||!myProfile.isEnabled()) {
			println("skip checkOnlineStatus");
			return;
		}

		if (myAcc != null)
		try {

			AccountInfo ai = myAcc.getInfo();
			println("ai =" + ai.getRegStatusText() + " s:" + ai.getRegStatus() +" a" +ai.getRegIsActive());
			if(!ai.getRegIsActive()){
				println("try to re-register");
				myAcc.setRegistration(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


/**
 * Only the system-check type is handled; it is re-armed each time it fires, so the check keeps
 * repeating at the default interval.
 */
public void onTimer(OnGETimerParam prm) {
		regThread();
		int type= prm.getType();
		println("ep onTimer = " + prm.getMsecDelay()+" type:"+type);
		if(type==GETimeoutType.TIMEOUT_TYPE_SYS_CHECK) {
			checkOnlineStatus();
			ep.utilTimerSchedule(this,GETimeoutType.TIMEOUT_TYPE_SYS_CHECK,GETimeoutDef.TIMEOUT_DEFAULT_SYS_CHECK);
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
