package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the statistics SDK (an analytics service, not available here). It logs, under the
 * tag "StatService", the session start and each page with its time on screen, instead of sending them.
 */
public class StatService {
    private static final String TAG = "StatService";
    private static final Map<Activity, Long> resumed = new HashMap<>();

    public static void start(Context context) {
        Log.i(TAG, "session start " + context.getPackageName());
    }

    public static void onResume(Activity activity) {
        resumed.put(activity, SystemClock.elapsedRealtime());
    }

    public static void onPause(Activity activity) {
        Long since = resumed.remove(activity);
        if (since != null) {
            Log.i(TAG, "page " + activity.getClass().getName() + " " + (SystemClock.elapsedRealtime() - since) + " ms");
        }
    }
}
