package com.dortetix.geservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dortetix.geservice.api.GEGateProfile;
import com.dortetix.geservice.api.utils.GEContentType;
import com.dortetix.gesua2.Account;
import com.dortetix.gesua2.AccountConfig;
import com.dortetix.gesua2.Call;
import com.dortetix.gesua2.CallOpParam;
import com.dortetix.gesua2.CallSendRequestParam;
import com.dortetix.gesua2.OnDortetixInfoParam;
import com.dortetix.gesua2.OnIncomingCallParam;
import com.dortetix.gesua2.pjsip_inv_state;
import com.dortetix.gesua2.pjsip_status_code;
import com.dortetix.nms.NmsServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The intercom as the gate runs it: GEGateService started like MyService starts it, the profile
 * handed over like GateActivity does, over the SIP stand-in and the NMS stand-in. The engine is a
 * process singleton, so one story runs through all of it.
 */
@RunWith(RobolectricTestRunner.class)
public class GEGateServiceTest {
	private static final String GATE = "1001010001";
	/**
	 * The NMS file below lists this number under room 0101, after a unit that has no account.
	 */
	private static final String RESIDENT = "1001010101";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private NmsServer nms;
	/**
	 * Copy-on-write, so find can walk the list while a receiver adds a broadcast.
	 */
	private final List<Intent> seen = new CopyOnWriteArrayList<>();

	/** An account of this process standing for a resident's indoor unit. */
	static class Resident extends Account {
		final List<String> infos = new CopyOnWriteArrayList<>();
		volatile Call call;

		class ResidentCall extends Call {
			ResidentCall(int id) {
				super(Resident.this, id);
			}

			ResidentCall() {
				super(Resident.this);
			}

			@Override
			public void onDortetixInfo(OnDortetixInfoParam prm) {
				// Records each INFO body the gate sends, such as "unlock-success".
				infos.add(prm.getInfo());
			}
		}

		@Override
		public void onIncomingCall(OnIncomingCallParam prm) {
			// Every incoming call is answered with 200.
			call = new ResidentCall(prm.getCallId());
			CallOpParam op = new CallOpParam();
			op.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
			try {
				call.answer(op);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		void info(String body) throws Exception {
			CallSendRequestParam prm = new CallSendRequestParam();
			prm.setMethod("INFO");
			prm.getTxOption().setContentType(GEContentType.CONTENT_TYPE_DORTETIX);
			prm.getTxOption().setMsgBody(body);
			call.sendRequest(prm);
		}

		/**
		 * False while there is no call, or when getInfo throws.
		 */
		boolean in(pjsip_inv_state state) {
			try {
				return call != null && call.getInfo().getState() == state;
			} catch (Exception e) {
				return false;
			}
		}
	}

	@After
	public void tearDown() {
		// Null when the test failed before the NMS was created.
		if (nms != null) {
			nms.stop();
		}
	}

	@Test
	public void startKnockUnlockHangupNotfoundAndAutoAnswer() throws Exception {
		// The NMS: the gate's detail, room 0101 knocks an absent unit first (no push client
		// either), then the resident.
		File json = tmp.newFile("nms.json");
		// 1001010199 has no account, so that call fails and the knock moves on to RESIDENT. The
		// empty clients map leaves the push without a target.
		Files.write(json.toPath(), ("{\"units\":{\"" + GATE + "\":{"
				+ "\"detail\":{\"tele_caller\":\"\",\"cs_domain\":\"127.0.0.1\",\"cs_sipport\":5060,\"center_number\":\"1001019999\"},"
				+ "\"rooms\":{\"0101\":[\"1001010199\",\"" + RESIDENT + "\"]}}},\"clients\":{}}")
				.getBytes(StandardCharsets.UTF_8));
		// Port 0; the real port is read back with getPort for the profile's NMS address.
		nms = new NmsServer(0, json);

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.USE_GESERVICE", "android.permission.CONFIGURE_GESERVICE");
		IntentFilter filter = new IntentFilter("com.dortetix.geservice.action.account_action");
		filter.addAction("com.dortetix.geservice.action.knock_action");
		filter.addAction("com.dortetix.geservice.action.unlock_action");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				seen.add(intent);
			}
		}, filter);

		// Started as MyService starts it, then the profile as GateActivity hands it over: number,
		// password and the NMS; the SIP domain comes from the NMS detail.
		GEGateService service = Robolectric.buildService(GEGateService.class,
				new Intent(app, GEGateService.class)).create().startCommand(0, 1).get();
		GEGateProfile profile = new GEGateProfile();
		profile.setUser(GATE);
		profile.setPass("secret");
		profile.setEnabled(true);
		profile.setAutoLoad(true);
		profile.setNmsDomain("http://127.0.0.1:" + nms.getPort());
		service.sipStart(profile);

		File gateJson = new File(app.getFilesDir(), "gate.json");
		await("registration", () -> find("account_action", null) != null);
		// Any state but Offline counts as registered.
		assertTrue(!"Offline".equals(find("account_action", null).getStringExtra("account_state")));
		// center_number comes only from the NMS detail, so its presence shows the detail was
		// saved.
		await("detail saved", () -> read(gateJson).contains("1001019999"));
		// cs_domain is saved under the key "cs".
		assertTrue(read(gateJson).contains("\"cs\":\"127.0.0.1\""));
		SharedPreferences prefs = app.getSharedPreferences("gate", Context.MODE_PRIVATE);
		assertEquals(GATE, prefs.getString("user", null));
		assertEquals(gateJson.getAbsolutePath(), prefs.getString("configfile", null));

		// Knock room 0101: the absent unit fails, the push finds no client, the resident answers,
		// confirms and unlocks; the door's result goes back to the resident.
		Resident resident = new Resident();
		AccountConfig cfg = new AccountConfig();
		cfg.setIdUri("sip:" + RESIDENT + "@127.0.0.1:5060;transport=tcp");
		// Its id URI's user part is RESIDENT, so the gate's calls to that number reach this
		// account.
		resident.create(cfg, false);
		service.makeCall("0101", 0);
		// "waiting" comes only after the absent unit failed and the resident answered.
		await("resident answered", () -> find("knock_action", "waiting") != null);
		assertEquals(RESIDENT, find("knock_action", "waiting").getStringExtra("knock_remote"));
		resident.info("confirm");
		await("confirmed", () -> find("knock_action", "confirmed") != null);
		resident.info("unlock");
		await("unlock broadcast", () -> find("unlock_action", null) != null);
		assertEquals("0101", find("unlock_action", null).getStringExtra("knock_dialed"));
		// The door's result goes back to the resident as the INFO "unlock-success".
		service.setUnlockStatus(true);
		await("unlock result at the resident", () -> resident.infos.contains("unlock-success"));
		// A WAV file played with mix 2 (to the remote party) goes to the call.
		service.playWaveFile(tmp.newFile("bell.wav").getPath(), service.getMycall().getId(), 2);
		await("wav on the call", () -> service.getMycall().getWavMedia() != null);

		// hangup(-1), as MyService does on the keypad's hangup, ends the knock.
		service.hangup(-1);
		await("knock ended", () -> find("knock_action", "ended") != null);
		await("resident hung up", () -> resident.in(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED));

		// A room the NMS does not know.
		seen.clear();
		service.makeCall("0999", 0);
		await("notfound", () -> "号码不存在".equals(ShadowToast.getTextOfLatestToast()));
		await("unknown room ended", () -> find("knock_action", "ended") != null);

		// The resident calls the gate: it is answered without anyone at the gate.
		seen.clear();
		// A fresh call object, since the last one is disconnected.
		resident.call = resident.new ResidentCall();
		resident.call.makeCall("sip:" + GATE + "@127.0.0.1:5060", new CallOpParam());
		await("auto-answer", () -> resident.in(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED));
		assertEquals("incoming", find("knock_action", "incoming").getStringExtra("knock_type"));
		service.hangup(-1);
		await("incoming call hung up", () -> resident.in(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED));

		// An eye engine hangs up its account's incoming call (a GEEyeCall), which then leaves the
		// call map.
		GEAccountConfig eyeCfg = new GEAccountConfig();
		eyeCfg.setIdUri("sip:1001010002@127.0.0.1:5060;transport=tcp");
		GEEyeAccount eyeAcc = new GEEyeAccount(eyeCfg);
		eyeAcc.create(eyeCfg, false);
		resident.call = resident.new ResidentCall();
		resident.call.makeCall("sip:1001010002@127.0.0.1:5060", new CallOpParam());
		// Counts on the answering side getting the next call id: a resident call with id 4 gives
		// eye call 5.
		int eyeId = resident.call.getId() + 1;
		await("eye call", () -> GECall.lookup(eyeId) instanceof GEEyeCall);
		new GEEyeEngine().hangup(eyeId);
		await("eye call hung up", () -> resident.in(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED));
		await("eye call unmapped", () -> GECall.lookup(eyeId) == null);

		// A knock holding two calls releases both before it calls again.
		GEGateAccount gateAcc = (GEGateAccount) GEGateEngine.getInstance().getDefaultAcc();
		GEGateKnock knock = new GEGateKnock("0101", gateAcc);
		knock.addCall(new GEGateCall(gateAcc));
		knock.addCall(new GEGateCall(gateAcc));
		knock.releaseAndCall(60000);
		assertFalse(knock.hasActiveCall());
		// Ends the knock so that its calls do not carry over.
		knock.doCleanup(null);

		// An empty config file leaves the profile as it is.
		assertEquals(GATE, service.loadProfile(tmp.newFile("empty.json").getPath()).getUser());
	}

	@Test
	public void profileWithoutCenterNumberLoadsBack() throws Exception {
		GEGateProfile loaded = new GEGateProfile();
		// A profile saved without a center number must load back as null, not as an empty string.
		loaded.loadConfig(new GEGateProfile().buildConfig());
		assertNull(loaded.getCenterNumber());
	}

	private Intent find(String action, String stage) {
		for (Intent it : seen) {
			// endsWith, because every action carries the package prefix. A null stage matches any
			// stage.
			if (it.getAction().endsWith(action) && (stage == null || stage.equals(it.getStringExtra("stage")))) {
				return it;
			}
		}
		return null;
	}

	private static String read(File f) {
		try {
			// A missing or unreadable file reads as "", so await keeps polling.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (Exception e) {
			return "";
		}
	}

	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		// A 15 s deadline for each wait.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			// Runs what other threads posted to the main looper, such as broadcasts and toasts.
			// Without this the awaited state never shows.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
