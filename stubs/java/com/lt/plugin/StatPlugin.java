package com.lt.plugin;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the host app's plug-in API: told of the app start and of every activity's resume and pause. */
public interface StatPlugin {
    void start(Context context);

    void onResume(Activity activity);

    void onPause(Activity activity);
}
