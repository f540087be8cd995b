/*
 * Stand-in for the native SIP stack's SWIG binding: media counts of a call. Both counts 0 (as
 * created) mean "not given": the stack then keeps the call's current counts.
 */
package com.dortetix.gesua2;

public class CallSetting {
    private long audioCount;
    private long videoCount;

    public long getAudioCount() {
        return audioCount;
    }

    public void setAudioCount(long audioCount) {
        this.audioCount = audioCount;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }
}
