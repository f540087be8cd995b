package com.dortetix.gate.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.dortetix.gate.GateApplication;

import java.io.IOException;

/**
 * Helpers for playing short sounds from raw resources through the music stream, using either a
 * MediaPlayer or a SoundPool.
 */
public class SoundUtils {

    /**
     * Releases the player when playback ends, since every call creates a player of its own.
     */
    private static final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
        }
    };

    /** The pool of the last sound, released when the next sound is played. */
    private static SoundPool lastSoundPool;

    /**
     * Creates a new player on every call; it is released when playback ends or fails.
     */
    public static void playSoundByMedia(int resId) {
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnCompletionListener(beepListener);

            try {
                // The resource is read through its file descriptor with offset and length, because
                // raw resources sit inside the APK rather than in a file of their own.
                AssetFileDescriptor file = GateApplication.getContext().getResources().openRawResourceFd(
                        resId);
                mp.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                // Closing the descriptor after setDataSource is enough, since the player has
                // already taken what it needs.
                file.close();
                mp.setVolume(0.5f, 0.5f);
                // prepare blocks the calling thread until the data is ready.
                mp.prepare();
                mp.start();
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playSound(int resource) {
        SoundPool soundPool;
        // The builder API exists only from API 21, and older devices fall back to the deprecated
        // constructor on the system stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        }
        if (lastSoundPool != null) {
            lastSoundPool.release();
        }
        lastSoundPool = soundPool;
        // Loading is asynchronous, so playback waits for the load-complete callback rather than
        // starting here.
        soundPool.load(GateApplication.getContext(), resource, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // This plays sample id 1 instead of the sampleId passed to the callback; that
                // matches only because every call builds a fresh pool holding a single sample.
                soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        });
    }
}
