/*
 * Stand-in for the native SIP stack's SWIG binding: the audio devices ("Android JNI" and
 * "OpenSL ES Audio"), the chosen capture/playback device, and the sound device's conference port.
 */
package com.dortetix.gesua2;

public class AudDevManager {
    private static final String[][] DEVS = {{"Android JNI", "Android"}, {"OpenSL ES Audio", "OpenSL"}};
    private int captureDev;
    private int playbackDev;

    private static void checkDevice(int id) throws Exception {
        if (id < 0 || id >= DEVS.length) {
            throw new Exception("gesua2: no audio device " + id);
        }
    }

    public int getDevCount() {
        return DEVS.length;
    }

    public AudioDevInfo getDevInfo(int id) throws Exception {
        checkDevice(id);
        return new AudioDevInfo(DEVS[id][0], DEVS[id][1]);
    }

    public void setCaptureDev(int captureDev) throws Exception {
        checkDevice(captureDev);
        this.captureDev = captureDev;
    }

    public void setPlaybackDev(int playbackDev) throws Exception {
        checkDevice(playbackDev);
        this.playbackDev = playbackDev;
    }

    /** The capture side of the sound device; adjustRxLevel on it sets the microphone level. */
    public AudioMedia getCaptureDevMedia() {
        return new AudioMedia(Sua.SOUND_PORT);
    }

    /** The playback side of the sound device; adjustTxLevel on it sets the speaker level. */
    public AudioMedia getPlaybackDevMedia() {
        return new AudioMedia(Sua.SOUND_PORT);
    }
}
