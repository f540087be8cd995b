/*
 * Builds the native account configuration from a profile. setProfile stores the profile and feeds
 * its domain, port, user and password to setAccCfg, which sets the identity, registrar,
 * credentials and proxy and then applies fixed defaults through setDefaultCfg. Config text goes
 * through the profile in loadConfig and saveConfig.
 */
package com.dortetix.geservice.service;

import com.dortetix.geservice.api.GEProfile;
import com.dortetix.gesua2.AccountConfig;
import com.dortetix.gesua2.AuthCredInfo;
import com.dortetix.gesua2.AuthCredInfoVector;
import com.dortetix.gesua2.BuddyConfig;
import com.dortetix.gesua2.StringVector;
import com.dortetix.gesua2.pjsua_100rel_use;
import com.dortetix.gesua2.pjsua_sip_timer_use;
import com.dortetix.gesua2.pjsua_stun_use;

import java.util.ArrayList;

import org.json.JSONException;

class GEAccountConfig extends AccountConfig
{
    /**
     * Stays null until setProfile or getProfile runs; setDefaultCfg and saveConfig read this field
     * directly.
     */
    protected GEProfile profile = null;
    protected ArrayList<BuddyConfig> buddyCfgs = new ArrayList<BuddyConfig>();

    /**
     * The profile field must already be set, because the default capture device is taken from it.
     */
    public void setDefaultCfg() {
        getRegConfig().setDropCallsOnFail(false);
        getRegConfig().setTimeoutSec(60);

        // 100rel in optional mode
        getCallConfig().setPrackUse(pjsua_100rel_use.PJSUA_100REL_OPTIONAL);
        // Session timers are always used, with a 180 second session expiry.
        getCallConfig().setTimerSessExpiresSec(180);
        getCallConfig().setTimerUse(pjsua_sip_timer_use.PJSUA_SIP_TIMER_ALWAYS);
        getNatConfig().setIceEnabled(false);
        getNatConfig().setTurnEnabled(false);
        getNatConfig().setSipStunUse(pjsua_stun_use.PJSUA_STUN_USE_DISABLED);
        // Rewrites the Via header but leaves Contact and SDP addresses untouched.
        getNatConfig().setViaRewriteUse(1);
        getNatConfig().setContactRewriteUse(0);
        getNatConfig().setSdpNatRewriteUse(0);
        getVideoConfig().setAutoTransmitOutgoing(true);
        getVideoConfig().setAutoShowIncoming(true);
        getVideoConfig().setDefaultCaptureDevice(profile.getVidDevDefault());
    }


    public void setProfile(GEProfile profile) {
        this.profile = profile;
        setAccCfg(profile.getCsDomain(), profile.getPort(), profile.getUser(), profile.getPass());
    }

    /**
     * Creates an empty profile on first use, so it never returns null.
     */
    public GEProfile getProfile() {
        if (profile == null) {
            profile = new GEProfile();
        }
        return profile;
    }

    public void setAccCfg(String domain, int port, String user, String pass) {
        // With user 1001, domain D and port 5060 this gives sip:1001@D:5060;transport=tcp and a
        // registrar of sip:D:5060;transport=tcp.
        String accid = "sip:" + user + "@" + domain + ":" + port + ";transport=tcp";
        String regUri = "sip:" + domain + ":" + port + ";transport=tcp";

        GEEngine.regThread();
        setIdUri(accid);
        getRegConfig().setRegistrarUri(regUri);
        AuthCredInfoVector creds = getSipConfig().getAuthCreds();
        creds.clear();
        // An empty user leaves no credentials at all, so the account gets no digest
        // authentication.
        if (user.length() != 0) {
            creds.add(new AuthCredInfo("Digest", "*", user, 0, pass));
        }
        StringVector proxies = getSipConfig().getProxies();
        // The registrar is also set as the only outbound proxy.
        proxies.clear();
        proxies.add(regUri);

        setDefaultCfg();
    }

    /**
     * The text is parsed into the given profile first, so setProfile applies the values just
     * loaded.
     */
    public void loadConfig(GEProfile profile, String textConfig) throws JSONException {
        profile.loadConfig(textConfig);
        setProfile(profile);
    }

    public String saveConfig() throws JSONException {
        return profile.buildConfig();
    }

}
