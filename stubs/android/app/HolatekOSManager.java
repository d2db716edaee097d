/*
 * Stand-in for the vendor framework service class android.app.HolatekOSManager, which API 35 does
 * not have. The app gets it with getSystemService("holatekos_mananger") (AdvancedData.focusLimit);
 * under Robolectric the start/tests register one instance for that name on the application's base
 * context (ShadowContextImpl.setSystemService), and read back what it was told through get().
 * Values are kept per (group, key) and returned by get; each set prints one line.
 */
package android.app;

import java.util.HashMap;
import java.util.Map;

public class HolatekOSManager {
    /** The name the app asks getSystemService for (spelled as in the app). */
    public static final String SERVICE_NAME = "holatekos_mananger";

    private final Map<Long, Integer> mValues = new HashMap<>();

    public HolatekOSManager() {
        mValues.put(key(0, 701), 6); // focus limit on
    }

    private static long key(int group, int key) {
        return ((long) group << 32) | (key & 0xffffffffL);
    }

    public synchronized int get(int group, int key) {
        Integer value = mValues.get(key(group, key));
        return value != null ? value : 0;
    }

    public synchronized void set(int group, int key, int value) {
        mValues.put(key(group, key), value);
        System.out.println("HolatekOSManager.set(" + group + ", " + key + ", " + value + ")");
    }
}
