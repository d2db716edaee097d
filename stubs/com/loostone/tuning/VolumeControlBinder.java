/*
 * Stand-in for the service side of the other app "com.loostone.tuning" (its IVolumeControlService
 * binder), in process. The start/tests register it for the bind intent
 * Intent("com.loostone.tuning.volume.control").setPackage("com.loostone.tuning")
 * (Robolectric: ShadowApplication.setComponentNameAndServiceForBindServiceForIntent) and read the
 * kept microphone volume and reverb back through getMic()/getReverb(). Each change prints one line.
 */
package com.loostone.tuning;

public class VolumeControlBinder extends IVolumeControlService.Stub {
    /** The action and package the app binds with. */
    public static final String ACTION = "com.loostone.tuning.volume.control";
    public static final String PACKAGE = "com.loostone.tuning";

    private int mic = 50;
    private int reverb = 50;

    @Override
    public synchronized int getMic() {
        return mic;
    }

    @Override
    public synchronized void setMic(int value) {
        mic = value;
        System.out.println("IVolumeControlService.setMic(" + value + ")");
    }

    @Override
    public synchronized int getReverb() {
        return reverb;
    }

    @Override
    public synchronized void setReverb(int value) {
        reverb = value;
        System.out.println("IVolumeControlService.setReverb(" + value + ")");
    }

    @Override
    public void setCacheVolume() {
        System.out.println("IVolumeControlService.setCacheVolume()");
    }
}
