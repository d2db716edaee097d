/*
 * Stand-in for the device middleware class com.solreren.middleware.tv.JmGOTVManager (input source,
 * boot source, EDID, HDMI auto/CEC/ARC, 3D), which exists only on the device. Written from the
 * callers in src/main/java: each set is kept and returned by the matching get, with plausible
 * defaults, and each call that changes state prints one line.
 */
package com.solreren.middleware.tv;

import android.content.Context;

public class JmGOTVManager {
    public enum TV_SOURCE {
        STORAGE, HDMI, HDMI2, AV, ATV
    }

    /** getValue() is the index the app uses into its 3D mode string array. */
    public enum ENUM_3D_MODE {
        NONE(0), SIDE_BY_SIDE(1), TOP_BUTTOM(2), AUTO(3);

        private final int value;

        ENUM_3D_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static JmGOTVManager sInstance;

    private TV_SOURCE inputSource = TV_SOURCE.STORAGE;
    private TV_SOURCE systemBootSource = TV_SOURCE.STORAGE;
    private int edidType = 0;
    private boolean hdmiAuto = false;
    private int hdmiCecOnoff = 1;
    private int hdmiArcOnoff = 0;
    private ENUM_3D_MODE mode3D = ENUM_3D_MODE.NONE;
    private int lrSwitch3D = 0;

    public static synchronized JmGOTVManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JmGOTVManager();
        }
        return sInstance;
    }

    public synchronized TV_SOURCE getInputSource() {
        return inputSource;
    }

    public synchronized void setInputSource(TV_SOURCE source) {
        inputSource = source;
        System.out.println("JmGOTVManager.setInputSource(" + source + ")");
    }

    public synchronized TV_SOURCE getSystemBootSource() {
        return systemBootSource;
    }

    public synchronized void setSystemBootSource(TV_SOURCE source) {
        systemBootSource = source;
        System.out.println("JmGOTVManager.setSystemBootSource(" + source + ")");
    }

    public synchronized int getEDIDType() {
        return edidType;
    }

    public synchronized void setEDIDType(int type) {
        edidType = type;
        System.out.println("JmGOTVManager.setEDIDType(" + type + ")");
    }

    public synchronized boolean isEnableHdmiAuto() {
        return hdmiAuto;
    }

    public synchronized void enableHdmiAuto(boolean enable) {
        hdmiAuto = enable;
        System.out.println("JmGOTVManager.enableHdmiAuto(" + enable + ")");
    }

    public synchronized int getHdmiCecOnoff() {
        return hdmiCecOnoff;
    }

    public synchronized void setHdmiCecOnoff(int value) {
        hdmiCecOnoff = value;
        System.out.println("JmGOTVManager.setHdmiCecOnoff(" + value + ")");
    }

    public synchronized int getHdmiArcOnoff() {
        return hdmiArcOnoff;
    }

    public synchronized void setHdmiArcOnoff(int value) {
        hdmiArcOnoff = value;
        System.out.println("JmGOTVManager.setHdmiArcOnoff(" + value + ")");
    }

    public synchronized ENUM_3D_MODE get3DMode() {
        return mode3D;
    }

    public synchronized void set3DMode(ENUM_3D_MODE mode) {
        mode3D = mode;
        System.out.println("JmGOTVManager.set3DMode(" + mode + ")");
    }

    public synchronized int get3DLRSwitch() {
        return lrSwitch3D;
    }

    public synchronized void set3DLRSwitch(int value) {
        lrSwitch3D = value;
        System.out.println("JmGOTVManager.set3DLRSwitch(" + value + ")");
    }
}
