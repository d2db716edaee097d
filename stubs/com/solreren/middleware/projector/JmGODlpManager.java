/*
 * Stand-in for the projector's device middleware class com.solreren.middleware.projector.JmGODlpManager
 * (DLP/device values addressed by int keys), which exists only on the device. Written from the
 * callers in src/main/java: every value set is kept per key and returned by the matching get,
 * with plausible defaults, and each call that changes state prints one line.
 */
package com.solreren.middleware.projector;

import android.content.Context;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JmGODlpManager {
    private static JmGODlpManager sInstance;

    private final Map<Integer, Integer> mValues = new HashMap<>();
    private final Map<Integer, int[]> mArrays = new HashMap<>();
    private final Map<Integer, String> mStrings = new HashMap<>();
    private long mTimerSetAt;                                         // when key 129 was set (elapsed ms)

    private JmGODlpManager() {
        mValues.put(100, 2);                                          // light mode: standard
        mValues.put(104, 100);                                        // digital zoom: 100 % (none)
        mValues.put(169, 200);                                        // screen distance (cm)
        mArrays.put(109, new int[]{50, 50, 50});                      // RGB gains
        mArrays.put(168, new int[]{0, 0, 1920, 0, 0, 1080, 1920, 1080}); // keystone corners
        mArrays.put(169, new int[]{0, 0, 0});                         // EQ parameters
        mStrings.put(126, "DLP-1.0.0");                               // DLP version
        mStrings.put(127, "MCU-1.0.0");                               // MCU version
        mStrings.put(147, "SN0000000001");                            // serial number
        mStrings.put(148, "001122334455");                            // MAC address
    }

    public static synchronized JmGODlpManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JmGODlpManager();
        }
        return sInstance;
    }

    public synchronized int get(int key) {
        Integer value = mValues.get(key);
        if (key == 129 && value != null && value > 0) {
            // shutdown timer: set in minutes, read back as the seconds left since it was set
            return (int) Math.max(0, value * 60 - (SystemClock.elapsedRealtime() - mTimerSetAt) / 1000);
        }
        return value != null ? value : 0;
    }

    /** Returns 1 (accepted). */
    public synchronized int set(int key, int value) {
        mValues.put(key, value);
        if (key == 129) mTimerSetAt = SystemClock.elapsedRealtime();
        System.out.println("JmGODlpManager.set(" + key + ", " + value + ")");
        return 1;
    }

    /** Returns a copy, as the callers change the array they get. */
    public synchronized int[] getArray(int key) {
        int[] value = mArrays.get(key);
        return value != null ? value.clone() : new int[8];
    }

    /** Returns 1 (accepted); callers treat 0 as rejected. */
    public synchronized int setArray(int key, int[] value) {
        mArrays.put(key, value.clone());
        System.out.println("JmGODlpManager.setArray(" + key + ", " + Arrays.toString(value) + ")");
        return 1;
    }

    public synchronized String getString(int key) {
        String value = mStrings.get(key);
        return value != null ? value : "";
    }
}
