// Stand-in for the analytics tracker: nothing is sent; the session and the events are recorded
// here and written to the log while logging is on.
package com.tracking.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {
    public static final List<String> events = new ArrayList<>();
    public static boolean sessionRunning = false;
    private static boolean logEnabled = false;

    public static void init(Context context, String apiKey) {
        log("init");
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void startSession(Context context, String apiKey) {
        sessionRunning = true;
        log("session started");
    }

    public static void endSession(Context context) {
        sessionRunning = false;
        log("session ended");
    }

    public static void logEvent(String event) {
        events.add(event);
        log("event " + event);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.i("EventTracker", message);
        }
    }
}
