/*
 * Stand-in for the device middleware class com.solreren.middleware.tv.JmGOPictureManager (picture
 * mode, picture levels, white balance, noise reduction, HDR, MEMC, colour range, ...), which exists
 * only on the device. Written from the callers in src/main/java: each set is kept and returned by
 * the matching get, with plausible defaults, and each call that changes state prints one line.
 */
package com.solreren.middleware.tv;

import android.content.Context;

public class JmGOPictureManager {
    public enum PICTURE_MODE {
        STANDARD, DYNAMIC, SOFT, VIVID, NATURAL, PC, GAME, SPORTS, AUTO, OFFICE, USER, USER1
    }

    private static final int DEFAULT_LEVEL = 50;
    private static final int DEFAULT_WB = 50;
    private static JmGOPictureManager sInstance;

    private PICTURE_MODE pictureMode = PICTURE_MODE.STANDARD;
    private int colorRange = 2;
    private boolean reproductionRatio = false;
    private int gameMode = 0;
    private boolean dynamicContrast = false;
    private int hdr = 0;
    private int noiseReduction = 0;
    private int mpegNoiseReduction = 0;
    private int memcLevel = 0;
    private int bright = DEFAULT_LEVEL;
    private int contrast = DEFAULT_LEVEL;
    private int hue = DEFAULT_LEVEL;
    private int saturation = DEFAULT_LEVEL;
    private int sharpness = DEFAULT_LEVEL;
    private int colorTemp = 1;
    private int wbRedGain = DEFAULT_WB;
    private int wbRedOffset = DEFAULT_WB;
    private int wbGreenGain = DEFAULT_WB;
    private int wbGreenOffset = DEFAULT_WB;
    private int wbBlueGain = DEFAULT_WB;
    private int wbBlueOffset = DEFAULT_WB;
    private int pcMode = 0;

    public static synchronized JmGOPictureManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JmGOPictureManager();
        }
        return sInstance;
    }

    private static void print(String call) {
        System.out.println("JmGOPictureManager." + call);
    }

    public synchronized PICTURE_MODE getPictureMode() { return pictureMode; }

    public synchronized void setPictureMode(PICTURE_MODE value) { pictureMode = value; print("setPictureMode(" + value + ")"); }

    public synchronized int getColorRange() { return colorRange; }

    public synchronized void setColorRange(int value) { colorRange = value; print("setColorRange(" + value + ")"); }

    public synchronized boolean isReproductionRatioEnable() { return reproductionRatio; }

    public synchronized void enableReproductionRatio(boolean value) { reproductionRatio = value; print("enableReproductionRatio(" + value + ")"); }

    public synchronized int getGameMode() { return gameMode; }

    public synchronized void setGameMode(int value) { gameMode = value; print("setGameMode(" + value + ")"); }

    public synchronized boolean isEnableDynamicContrastEnhance() { return dynamicContrast; }

    public synchronized void enableDynamicContrastEnhance(boolean value) { dynamicContrast = value; print("enableDynamicContrastEnhance(" + value + ")"); }

    public synchronized int getHdrStatus() { return hdr; }

    public synchronized void setHdrMode(int value) { hdr = value; print("setHdrMode(" + value + ")"); }

    public synchronized int getNoiseReduction() { return noiseReduction; }

    public synchronized void setNoiseReduction(int value) { noiseReduction = value; print("setNoiseReduction(" + value + ")"); }

    public synchronized int getMpegNoiseReduction() { return mpegNoiseReduction; }

    public synchronized void setMpegNoiseReduction(int value) { mpegNoiseReduction = value; print("setMpegNoiseReduction(" + value + ")"); }

    public synchronized int getMEMCLevel() { return memcLevel; }

    public synchronized void setMEMCLevel(int value) { memcLevel = value; print("setMEMCLevel(" + value + ")"); }

    public synchronized int getBright() { return bright; }

    public synchronized void setBright(int value) { bright = value; print("setBright(" + value + ")"); }

    public synchronized int getContrast() { return contrast; }

    public synchronized void setContrast(int value) { contrast = value; print("setContrast(" + value + ")"); }

    public synchronized int getHue() { return hue; }

    public synchronized void setHue(int value) { hue = value; print("setHue(" + value + ")"); }

    public synchronized int getSaturation() { return saturation; }

    public synchronized void setSaturation(int value) { saturation = value; print("setSaturation(" + value + ")"); }

    public synchronized int getSharpness() { return sharpness; }

    public synchronized void setSharpness(int value) { sharpness = value; print("setSharpness(" + value + ")"); }

    public synchronized int getColorTemp() { return colorTemp; }

    public synchronized void setColorTemp(int value) { colorTemp = value; print("setColorTemp(" + value + ")"); }

    public synchronized int getWbRedGain() { return wbRedGain; }

    public synchronized void setWbRedGain(int value) { wbRedGain = value; print("setWbRedGain(" + value + ")"); }

    public synchronized int getWbRedOffset() { return wbRedOffset; }

    public synchronized void setWbRedOffset(int value) { wbRedOffset = value; print("setWbRedOffset(" + value + ")"); }

    public synchronized int getWbGreenGain() { return wbGreenGain; }

    public synchronized void setWbGreenGain(int value) { wbGreenGain = value; print("setWbGreenGain(" + value + ")"); }

    public synchronized int getWbGreenOffset() { return wbGreenOffset; }

    public synchronized void setWbGreenOffset(int value) { wbGreenOffset = value; print("setWbGreenOffset(" + value + ")"); }

    public synchronized int getWbBlueGain() { return wbBlueGain; }

    public synchronized void setWbBlueGain(int value) { wbBlueGain = value; print("setWbBlueGain(" + value + ")"); }

    public synchronized int getWbBlueOffset() { return wbBlueOffset; }

    public synchronized void setWbBlueOffset(int value) { wbBlueOffset = value; print("setWbBlueOffset(" + value + ")"); }

    /** Puts the six white-balance gains and offsets back to their defaults. */
    public synchronized void resetWbGainOffset() {
        wbRedGain = wbRedOffset = wbGreenGain = wbGreenOffset = wbBlueGain = wbBlueOffset = DEFAULT_WB;
        print("resetWbGainOffset()");
    }

    public synchronized int getPCMode() { return pcMode; }

    public synchronized void setPCMode(int value) { pcMode = value; print("setPCMode(" + value + ")"); }
}
