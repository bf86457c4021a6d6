/*
 * Runs the plug-ins under Robolectric the way a host app would, one call at a time from the calls
 * system property. run starts PBdMtj, feeds it the resume and pause of every activity, registers a
 * package under the Weibo name, maps each plug-in to the prefix a call uses and opens HostContext.
 * call looks the method up by reflection, passes a printing callback, and pumps the main looper
 * until a reply closes the call or three seconds pass. While it pumps, launch answers or starts
 * each activity the host asked for, and printStat prints the statistics log lines that appeared
 * since its previous run.
 */
package com.lt.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lt.plugin.HostContext;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.agreement.Agreement;
import com.lt.plugin.bdmtj.PBdMtj;
import com.lt.plugin.fs.Fs;
import com.lt.plugin.videotx.VideoTx;
import com.lt.plugin.weibo.Weibo;
import com.sina.weibo.sdk.WbSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The start: does the host app's part. It starts the statistics plug-in and feeds it every activity's
 * resume and pause, opens the host page, and calls each line of -Dcalls ("plugin.method {json}",
 * lines split by newlines or ';') as the host does, printing every reply. It launches the activities
 * that a call starts, and plays the Weibo app: installed, it answers every login and share with success.
 * Run: mvn -q test -Dtest=HostExample -Dcalls='fs.writeText {"s":"a.txt","a":"hi"}; fs.exist {"s":"a.txt"}'
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Keyed by the text before the dot in a call, e.g. "fs" for "fs.exist {...}"; call takes the
     * plug-in object from here.
     */
    private final Map<String, Object> plugins = new HashMap<>();
    /**
     * Count of StatService log entries already printed; printStat only moves it forward, so each
     * entry is printed once.
     */
    private int statLogs;
    /**
     * Set when a reply arrives with keep false; call clears it before each call and stops waiting
     * once it is set.
     */
    private boolean closed;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final PBdMtj stat = new PBdMtj();
        // Started before the lifecycle callbacks and the host activity exist, so the host's first
        // resume is already counted.
        stat.start(app);
        // Prints whatever start logged, before any page is shown.
        printStat();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                System.out.println("  resume " + activity.getLocalClassName());
                stat.onResume(activity);
                printStat();
            }

            public void onActivityPaused(Activity activity) {
                System.out.println("  pause " + activity.getLocalClassName());
                stat.onPause(activity);
                printStat();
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
        PackageInfo weiboApp = new PackageInfo();
        weiboApp.packageName = WbSdk.WEIBO_PACKAGE;
        // With a package registered under the Weibo package name, the package manager reports the
        // Weibo app as installed, and intents for that package come to launch.
        shadowOf(app.getPackageManager()).installPackage(weiboApp);

        plugins.put("agreement", new Agreement());
        plugins.put("fs", new Fs());
        plugins.put("videotx", new VideoTx());
        plugins.put("weibo", new Weibo());
        // setup runs create, start and resume, so the resume callback above fires and stat records
        // the host page from here on.
        ActivityController<HostContext> host = Robolectric.buildActivity(HostContext.class).setup();
        // With no property, the single empty piece is skipped and nothing is called; "a;b\nc"
        // gives three calls, each trimmed of surrounding spaces.
        for (String line : System.getProperty("calls", "").split("[;\n]")) {
            if (!line.trim().isEmpty()) {
                call(host, line.trim());
            }
        }
        // Pausing the host at the end lets stat close the last page record, which the pause
        // callback then prints.
        host.pause();
    }

    private void call(ActivityController<HostContext> host, final String line) throws Exception {
        // Only the first space splits, so the JSON may hold spaces: "fs.exist {"s":"a b"}" gives
        // "fs.exist" and the whole object.
        String[] parts = line.split(" ", 2);
        String[] name = parts[0].split("\\.");
        // A call written without JSON gets an empty object.
        JSONObject params = new JSONObject(parts.length > 1 ? parts[1] : "{}");
        Object plugin = plugins.get(name[0]);
        System.out.println("> " + line);
        // Reset per call, because the field is shared by every callback this class creates.
        closed = false;
        PluginCallback callback = new PluginCallback() {
            @Override
            public void onReply(int code, String data, boolean keep) {
                System.out.println("  reply code " + code + ": " + data + (keep ? " (open)" : " (closed)"));
                // OR-ing means a later reply with keep true cannot clear it again within this
                // call.
                closed |= !keep;
            }
        };
        // The plug-in method must be public and take exactly (JSONObject, HostContext,
        // PluginCallback); otherwise getMethod throws and the run ends.
        plugin.getClass().getMethod(name[1], JSONObject.class, HostContext.class, PluginCallback.class)
                .invoke(plugin, params, host.get(), callback);
        ActivityController<? extends Activity> started = null;
        // Sleeps 20 ms between rounds; a call that only ever replies with keep true runs the full
        // three seconds.
        for (long end = System.currentTimeMillis() + 3000; !closed && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Runs the tasks posted to the main looper, so posted replies and activity starts take
            // effect before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            // Each round takes at most one intent the host started off its queue.
            ShadowActivity.IntentForResult next = shadowOf(host.get()).getNextStartedActivityForResult();
            if (next != null) {
                started = launch(host, next, started);
            }
        }
        // Only the controller launch last returned is torn down; the host is then resumed, so stat
        // sees it back on screen.
        if (started != null) {
            started.pause().stop().destroy();
            host.resume();
        }
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> launch(ActivityController<HostContext> host,
            ShadowActivity.IntentForResult next, ActivityController<? extends Activity> started) throws Exception {
        Intent intent = next.intent;
        // No Weibo activity is built: the host's request is answered with RESULT_OK right away,
        // and both tokens are new random UUIDs on every call.
        if (WbSdk.WEIBO_PACKAGE.equals(intent.getPackage())) {
            // The Weibo app: a login gets a new token, a share succeeds.
            System.out.println("  Weibo app: " + intent.getAction() + " " + intent.getExtras());
            Intent result = new Intent().putExtra("errcode", 0)
                    .putExtra("uid", "10001").putExtra("access_token", UUID.randomUUID().toString())
                    .putExtra("refresh_token", UUID.randomUUID().toString()).putExtra("expires_in", "86400");
            shadowOf(host.get()).receiveResult(intent, Activity.RESULT_OK, result);
            return started;
        }
        // Intents with no component, or for another package such as a chooser, are only printed.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(host.get().getPackageName())) {
            System.out.println("  started: " + intent);
            return started;
        }
        System.out.println("  started: " + intent.getComponent().getShortClassName());
        // The host pauses before the new activity resumes, as on a device, so stat closes the host
        // page first.
        host.pause();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Built with the started intent, so the activity reads the same extras the plug-in put in.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private void printStat() {
        // ShadowLog keeps every entry of the test, so the list only grows and statLogs marks the
        // first unseen one.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StatService");
        for (; statLogs < logs.size(); statLogs++) {
            System.out.println("  stat: " + logs.get(statLogs).msg);
        }
    }
}
