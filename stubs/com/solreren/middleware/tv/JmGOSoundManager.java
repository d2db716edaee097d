/*
 * Stand-in for the device middleware class com.solreren.middleware.tv.JmGOSoundManager (sound mode,
 * AVC, surround, S/PDIF, EQ bands, bass/treble/balance), which exists only on the device. Written
 * from the callers in src/main/java: each set is kept and returned by the matching get, with
 * plausible defaults, and each call that changes state prints one line.
 */
package com.solreren.middleware.tv;

import android.content.Context;

public class JmGOSoundManager {
    private static final int DEFAULT_LEVEL = 50;
    private static JmGOSoundManager sInstance;

    private int audioSoundMode = 0;
    private boolean avcMode = false;
    private int audioSurroundMode = 0;
    private int spdifOutMode = 0;
    private int eqBand120 = DEFAULT_LEVEL;
    private int eqBand500 = DEFAULT_LEVEL;
    private int eqBand1500 = DEFAULT_LEVEL;
    private int eqBand5k = DEFAULT_LEVEL;
    private int eqBand10k = DEFAULT_LEVEL;
    private int bass = DEFAULT_LEVEL;
    private int treble = DEFAULT_LEVEL;
    private int soundBalance = DEFAULT_LEVEL;
    private boolean sparkDtsSupport = false;
    private boolean normalDtsSupport = true;

    public static synchronized JmGOSoundManager getInstance() {
        if (sInstance == null) {
            sInstance = new JmGOSoundManager();
        }
        return sInstance;
    }

    public static JmGOSoundManager getInstance(Context context) {
        return getInstance();
    }

    private static void print(String call) {
        System.out.println("JmGOSoundManager." + call);
    }

    public synchronized int getAudioSoundMode() { return audioSoundMode; }

    public synchronized void setAudioSoundMode(int value) { audioSoundMode = value; print("setAudioSoundMode(" + value + ")"); }

    public synchronized boolean getAvcMode() { return avcMode; }

    public synchronized void setAvcMode(boolean value) { avcMode = value; print("setAvcMode(" + value + ")"); }

    public synchronized int getAudioSurroundMode() { return audioSurroundMode; }

    public synchronized void setAudioSurroundMode(int value) { audioSurroundMode = value; print("setAudioSurroundMode(" + value + ")"); }

    public synchronized int getSpdifOutMode() { return spdifOutMode; }

    public synchronized void setSpdifOutMode(int value) { spdifOutMode = value; print("setSpdifOutMode(" + value + ")"); }

    public synchronized int getEqBand120() { return eqBand120; }

    public synchronized void setEqBand120(int value) { eqBand120 = value; print("setEqBand120(" + value + ")"); }

    public synchronized int getEqBand500() { return eqBand500; }

    public synchronized void setEqBand500(int value) { eqBand500 = value; print("setEqBand500(" + value + ")"); }

    public synchronized int getEqBand1500() { return eqBand1500; }

    public synchronized void setEqBand1500(int value) { eqBand1500 = value; print("setEqBand1500(" + value + ")"); }

    public synchronized int getEqBand5k() { return eqBand5k; }

    public synchronized void setEqBand5k(int value) { eqBand5k = value; print("setEqBand5k(" + value + ")"); }

    public synchronized int getEqBand10k() { return eqBand10k; }

    public synchronized void setEqBand10k(int value) { eqBand10k = value; print("setEqBand10k(" + value + ")"); }

    public synchronized int getBass() { return bass; }

    public synchronized void setBass(int value) { bass = value; print("setBass(" + value + ")"); }

    public synchronized int getTreble() { return treble; }

    public synchronized void setTreble(int value) { treble = value; print("setTreble(" + value + ")"); }

    public synchronized int getSoundBalance() { return soundBalance; }

    public synchronized void setSoundBalance(int value) { soundBalance = value; print("setSoundBalance(" + value + ")"); }

    public synchronized void resetSoundBalance() { soundBalance = DEFAULT_LEVEL; print("resetSoundBalance()"); }

    public synchronized void resetEqBand120() { eqBand120 = DEFAULT_LEVEL; print("resetEqBand120()"); }

    public synchronized void resetEqBand500() { eqBand500 = DEFAULT_LEVEL; print("resetEqBand500()"); }

    public synchronized void resetEqBand1500() { eqBand1500 = DEFAULT_LEVEL; print("resetEqBand1500()"); }

    public synchronized void resetEqBand5k() { eqBand5k = DEFAULT_LEVEL; print("resetEqBand5k()"); }

    /** DTS support, asked by the app through module.audio.GoSettingInstance.audioService. */
    public synchronized boolean isSparkDtsSupport() { return sparkDtsSupport; }

    public synchronized boolean isNormalDtsSupport() { return normalDtsSupport; }

    public synchronized void resetEqBand10k() { eqBand10k = DEFAULT_LEVEL; print("resetEqBand10k()"); }
}
