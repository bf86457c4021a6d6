/*
 * Forwards the host's analytics hooks to StatService: start once with a context, then onResume and
 * onPause for each activity.
 */
package com.lt.plugin.bdmtj;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobstat.StatService;
import com.lt.plugin.StatPlugin;

public class PBdMtj implements StatPlugin {
    @Override
    public void start(Context context) {
        StatService.start(context);
    }

    @Override
    public void onResume(Activity activity) {
        // Each onResume should be matched by onPause for the same activity so session time is
        // measured.
        StatService.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        StatService.onPause(activity);
    }
}
