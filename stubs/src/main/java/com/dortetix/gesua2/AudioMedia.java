/*
 * Stand-in for the native SIP stack's SWIG binding: an audio conference port. No sound flows;
 * the port keeps its levels and the ports it transmits to.
 */
package com.dortetix.gesua2;

public class AudioMedia extends Media {
    int portId;

    AudioMedia(int portId) {
        this.portId = portId;
    }

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    public int getPortId() {
        return portId;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        synchronized (Sua.LOCK) {
            Sua.port(sink.portId);
            IntVector listeners = Sua.port(portId).listeners;
            if (!listeners.contains(sink.portId)) {
                listeners.add(sink.portId);
            }
        }
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        synchronized (Sua.LOCK) {
            Sua.port(portId).listeners.remove((Integer) sink.portId);
        }
    }

    public void adjustRxLevel(float level) throws Exception {
        synchronized (Sua.LOCK) {
            Sua.port(portId).rxLevelAdj = level;
        }
    }

    public void adjustTxLevel(float level) throws Exception {
        synchronized (Sua.LOCK) {
            Sua.port(portId).txLevelAdj = level;
        }
    }
}
