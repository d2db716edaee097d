/*
 * Stand-in for com.solreren.userevent.JGUserEventMessager, the client of the device's usage-report
 * service (not available off the device). bindService/unbindService only print; send
 * prints the event and keeps it in getSentEvents() so a run or test can see what was reported.
 */
package com.solreren.userevent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class JGUserEventMessager {
    private static JGUserEventMessager sInstance;

    private final List<JGUserEventData> sentEvents = new ArrayList<>();

    public static synchronized JGUserEventMessager getInstance() {
        if (sInstance == null) {
            sInstance = new JGUserEventMessager();
        }
        return sInstance;
    }

    public synchronized void bindService(Context context) {
        System.out.println("JGUserEventMessager.bindService(" + context.getClass().getSimpleName() + ")");
    }

    public synchronized void unbindService(Context context) {
        System.out.println("JGUserEventMessager.unbindService(" + context.getClass().getSimpleName() + ")");
    }

    public synchronized void send(JGUserEventData data) {
        sentEvents.add(data);
        System.out.println("JGUserEventMessager.send(" + data + ")");
    }

    /** The events sent so far, oldest first. */
    public synchronized List<JGUserEventData> getSentEvents() {
        return new ArrayList<>(sentEvents);
    }
}
