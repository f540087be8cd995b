/*
 * Stand-in for the native SIP stack behind the SWIG binding: the process-wide library state.
 * There is no network: accounts of this process are filed by the user part of their id URI, and a
 * call to sip:USER@... reaches the account filed under USER. Callbacks run on the stand-in's one
 * worker thread, in order, after the call that caused them has returned.
 */
package com.dortetix.gesua2;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Sua {
    static final Object LOCK = new Object();
    static final int NULL = 0, CREATED = 1, INITED = 2, STARTED = 3;
    /** The conference port of the sound device (capture and playback). */
    static final int SOUND_PORT = 0;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    private static final Pattern USER = Pattern.compile("sips?:([^@:;>]+)@");

    static int state = NULL;
    static EpConfig cfg;
    static Endpoint ep;
    static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /** Calls not yet disconnected. */
    static final Map<Integer, CallRec> calls = new LinkedHashMap<>();
    static final Map<Integer, ConfPortInfo> ports = new LinkedHashMap<>();
    static final Map<String, Short> codecs = new LinkedHashMap<>();
    /** Registrars this process has a connected transport to. */
    static final Set<String> connected = new HashSet<>();
    static int nextAccId, nextCallId, nextPortId, nextWindowId, nextTransportId;
    /** Raised by libDestroy: callbacks queued before it are dropped. */
    private static volatile int generation;
    private static Thread workerThread;
    private static final ThreadLocal<Boolean> registered = ThreadLocal.withInitial(() -> false);
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        workerThread = new Thread(r, "gesua2-worker");
        workerThread.setDaemon(true);
        return workerThread;
    });

    private Sua() {
    }

    static void post(Runnable callback) {
        int gen = generation;
        worker.execute(() -> {
            synchronized (LOCK) {
                // the call that queued this callback has returned
            }
            if (gen != generation) {
                return;
            }
            try {
                callback.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    static boolean isRegistered() {
        return registered.get() || Thread.currentThread() == workerThread;
    }

    static void register() {
        registered.set(true);
    }

    static void check(int needed) throws Exception {
        if (state < needed) {
            throw new Exception("gesua2: library not " + (needed == STARTED ? "started" : "initialised"));
        }
    }

    static void init(EpConfig config) {
        cfg = config;
        ports.clear();
        ports.put(SOUND_PORT, new ConfPortInfo());
        nextPortId = SOUND_PORT + 1;
        codecs.clear();
        // Always these three, while the native list depends on how the stack was built.
        codecs.put("PCMU/8000/1", (short) 128);
        codecs.put("PCMA/8000/1", (short) 128);
        codecs.put("telephone-event/8000/1", (short) 128);
        state = INITED;
    }

    static void destroy() {
        generation++;
        for (CallRec rec : calls.values()) {
            rec.state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
            rec.shownState = rec.state;
            rec.media.clear();
        }
        calls.clear();
        for (Account acc : accounts.values()) {
            acc.forget();
        }
        accounts.clear();
        ports.clear();
        codecs.clear();
        connected.clear();
        cfg = null;
        state = NULL;
    }

    static ConfPortInfo port(int portId) throws Exception {
        ConfPortInfo port = ports.get(portId);
        if (port == null) {
            throw new Exception("gesua2: no conference port " + portId);
        }
        return port;
    }

    static int addPort() throws Exception {
        check(INITED);
        int id = nextPortId++;
        ports.put(id, new ConfPortInfo());
        return id;
    }

    static void removePort(int portId) {
        ports.remove(portId);
        for (ConfPortInfo port : ports.values()) {
            port.listeners.remove((Integer) portId);
        }
    }

    /** The user part of a SIP URI ("sip:USER@host..." or "<sip:USER@...>"), or null. */
    static String userOf(String uri) {
        Matcher m = USER.matcher(uri == null ? "" : uri);
        return m.find() ? m.group(1) : null;
    }

    static Account findByUser(String user) {
        for (Account acc : accounts.values()) {
            if (user != null && user.equals(userOf(acc.idUri))) {
                return acc;
            }
        }
        return null;
    }

    /** The reason phrase of a status code: "OK", "Ringing", "Busy Here". */
    static String reason(pjsip_status_code code) {
        if (code == null) {
            return "";
        }
        if (code == pjsip_status_code.PJSIP_SC_OK) {
            return "OK";
        }
        // Built from the constant's name, unlike the native table, so standard spellings such as
        // "Request-URI" come out differently.
        StringBuilder sb = new StringBuilder();
        for (String word : code.toString().substring("PJSIP_SC_".length()).split("_")) {
            sb.append(sb.length() > 0 ? " " : "").append(word.charAt(0)).append(word.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    /** The text of a request as the peer receives it. */
    static String request(String method, String uri, String from, String callId, SipTxOption tx) {
        // No Via, CSeq, Contact, Max-Forwards or Content-Length header is written, unlike a native
        // request.
        StringBuilder sb = new StringBuilder(method + " " + uri + " SIP/2.0\r\n");
        sb.append("From: <").append(from).append(">\r\nTo: <").append(uri).append(">\r\n");
        sb.append("Call-ID: ").append(callId).append("\r\n");
        sb.append("User-Agent: ").append(cfg.getUaConfig().getUserAgent()).append("\r\n");
        for (SipHeader h : tx.getHeaders()) {
            sb.append(h.getHName()).append(": ").append(h.getHValue()).append("\r\n");
        }
        if (!tx.getMsgBody().isEmpty()) {
            sb.append("Content-Type: ").append(tx.getContentType()).append("\r\n");
        }
        return sb.append("\r\n").append(tx.getMsgBody()).toString();
    }

    /** Hands a line to the LogWriter of the EpConfig when the level passes, decorated as the LogConfig says. */
    static void log(int level, String sender, String msg) {
        EpConfig config = cfg;
        if (config == null) {
            return;
        }
        // Nothing is printed to the console, unlike the native stack with its console level.
        LogConfig lc = config.getLogConfig();
        if (lc.getWriter() == null || level > lc.getLevel()) {
            return;
        }
        long decor = lc.getDecor();
        StringBuilder sb = new StringBuilder();
        if ((decor & pj_log_decoration.PJ_LOG_HAS_TIME.swigValue()) != 0) {
            sb.append(LocalTime.now().format(TIME)).append(' ');
        }
        if ((decor & pj_log_decoration.PJ_LOG_HAS_SENDER.swigValue()) != 0) {
            sb.append(sender).append(' ');
        }
        sb.append(msg);
        if ((decor & pj_log_decoration.PJ_LOG_HAS_CR.swigValue()) != 0) {
            sb.append('\r');
        }
        if ((decor & pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()) != 0) {
            sb.append('\n');
        }
        lc.getWriter().write(new LogEntry(sb.toString()));
    }
}
