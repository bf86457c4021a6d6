/*
 * Checks that PBdMtj, fed the resume and pause of every activity as a host app would, logs one
 * session start and one timed page record under the StatService tag. The record is read by
 * splitting on spaces: "page", the activity's class name, the milliseconds, then "ms".
 */
package com.lt.plugin.bdmtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.lt.plugin.HostContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PBdMtjTest {
    @Test
    public void resumeThenPauseRecordsOnePage() {
        Application app = RuntimeEnvironment.getApplication();
        final PBdMtj stat = new PBdMtj();
        // Started before the activity is built, so its first resume is counted.
        stat.start(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                stat.onResume(activity);
            }

            public void onActivityPaused(Activity activity) {
                stat.onPause(activity);
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        ActivityController<HostContext> page = Robolectric.buildActivity(HostContext.class).setup();
        // Advances the main looper's clock by two seconds between resume and pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.pause();
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            logs.add(item.msg);
        }
        // Exactly two entries: the resume alone adds none, and only the pause produces the page
        // record.
        assertEquals(2, logs.size());
        assertEquals("session start " + app.getPackageName(), logs.get(0));
        // For example "page com.lt.plugin.HostContext 2013 ms" splits into four parts, with the
        // time at index 2.
        String[] record = logs.get(1).split(" ");
        assertEquals(List.of("page", HostContext.class.getName(), "ms"), List.of(record[0], record[1], record[3]));
        // The page was on screen for the two seconds idled above, plus what the lifecycle took.
        assertTrue(Long.parseLong(record[2]) >= 2000);
    }
}
