/*
 * Player view embedded directly in the host layout and driven by broadcasts. Each instance
 * registers a receiver for the "v_action_tx_player" action. It acts only on intents whose
 * "v_player_id" matches its own view id, parsing "v_resource" into a video to play. As its own
 * switch-mode listener, it either just moves itself into a full-screen DialogFragment
 * (keepOrientation) or also rotates the host and swaps controllers. Playback events go as JSON
 * through PluginBridge to an optional callback, and destroy unregisters the receiver.
 */
package com.lt.plugin.videotx;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lt.plugin.FileUtil;
import com.lt.plugin.HostContext;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginView;
import com.lt.plugin.res.PluginResources;
import com.lt.plugin.videotx.params.VideoParams;
import com.tencent.liteav.demo.play.controller.TCControllerFullScreen;
import com.tencent.liteav.demo.play.controller.TCControllerWindow;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;

import java.util.HashMap;
import java.util.Map;

public class BroadcastPlayerView extends YmPlayerView
        implements PluginView, YmPlayerView.SwitchModeListener {
    /**
     * Every instance registers for the same action, so each receives every command broadcast.
     * Hence the filter on both action and id.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"v_action_tx_player".equals(intent.getAction())) return;
            // A missing id defaults to 0, which never equals an id set by VideoTx.addPlayer, since
            // those start at 1.
            int playerId = intent.getIntExtra("v_player_id", 0);
            if (playerId != getId()) return;
            // Action 1, sent by VideoTx.play, is the only one handled; any other value is ignored.
            int action = intent.getIntExtra("v_action", 0);
            if (action == 1) {
                handlePlayerAction(intent);
            }
        }
    };

    private PluginCallback callback = null;
    private FullScreenDialog fullScreenDialog;
    /**
     * The play mode last applied by onSwitchPlayMode: 1 is window and 2 is full screen. It starts
     * in window mode.
     */
    private int screenMode = 1;
    /**
     * The last whole second reported. Progress is sent once per distinct second value, and -1
     * ensures the first event goes out.
     */
    private int lastProgressSec = -1;

    private void handlePlayerAction(Intent intent) {
        // The whole params JSON of VideoTx.play arrives here. An invalid one only shows the
        // parser's message and leaves current playback untouched.
        VideoParams params = VideoParams.parse(intent.getStringExtra("v_resource"));
        if (!params.valid) {
            FileUtil.showToast(getContext(), params.errorMessage);
            return;
        }
        playModel(params.video);
    }

    public BroadcastPlayerView(Context context) {
        super(context);
        registerReceiver();
    }

    private void registerReceiver() {
        // With this view as its own listener, YmPlayerView.handleSwitchPlayMode routes every mode
        // switch to onSwitchPlayMode below.
        setSwitchPlayModeListener(this);
        FileUtil.registerReceiver(getContext(), playerReceiver, "v_action_tx_player");
    }

    /**
     * With keepOrientation the player only toggles a full-screen dialog; otherwise it also
     * rotates the host activity and swaps the full-screen and window controllers.
     */
    @Override
    public boolean onSwitchPlayMode(int playMode, TCControllerFullScreen fullscreenController, TCControllerWindow windowController) {
        // The view's context must be a HostContext, as VideoTx.addPlayer creates it, for the
        // fragment manager and orientation control.
        HostContext hostContext = (HostContext) getContext();
        // In this branch the requested playMode is ignored: each call flips the dialog, first
        // showing it, then dismissing it. screenMode is not updated.
        if (isKeepOrientation()) {
            if (fullScreenDialog == null) {
                fullScreenDialog = new FullScreenDialog();
                fullScreenDialog.showFullScreen(hostContext.getSupportFragmentManager(), this);
            } else {
                fullScreenDialog.dismiss();
                fullScreenDialog = null;
            }
        } else {
            // Asked for the mode already applied: reported as handled and nothing changes.
            if (this.screenMode == playMode) {
                return true;
            }
            // Both controllers are detached, then only the one for the target mode is added back,
            // so at most one is a child at a time.
            fullscreenController.hide();
            windowController.hide();
            removeView(windowController);
            removeView(fullscreenController);

            // Example: switching from 1 to 2 rotates the host to landscape, moves this view into
            // the dialog, adds the full-screen controller and hides the extra controls.
            if (playMode == 2) {
                hostContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (fullScreenDialog == null) {
                    fullScreenDialog = new FullScreenDialog();
                    fullScreenDialog.showFullScreen(hostContext.getSupportFragmentManager(), this);
                }
                addView(fullscreenController, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                hideExtraControls();
            } else if (playMode == 1) {
                hostContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Going back to window mode restores portrait and dismisses the dialog, whose
                // onDismiss returns this view to its original parent.
                if (fullScreenDialog != null) {
                    fullScreenDialog.dismiss();
                    fullScreenDialog = null;
                }
                addView(windowController, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            this.screenMode = playMode;
        }
        // The value goes back through YmPlayerView.handleSwitchPlayMode, where true means the
        // switch was handled.
        return true;
    }

    /**
     * Runs from the YmPlayerView constructor, before this class's fields are initialised, so it
     * must not use them. On top of the base title size it drops the top bar's click listener and
     * hides the back arrow and title.
     */
    @Override
    void applyCompactTitle() {
        super.applyCompactTitle();
        View topBar = findViewById(PluginResources.IdRes.superplayer_rl_top);
        if (topBar != null) {
            topBar.setOnClickListener(null);
        }
        View back = findViewById(PluginResources.IdRes.superplayer_iv_back);
        if (back != null) {
            back.setVisibility(View.GONE);
        }
        View title = findViewById(PluginResources.IdRes.superplayer_tv_title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
    }

    public void setCallback(PluginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        super.onPlayEvent(player, event, param);
        // Without a callback (addPlayer called without "e") events are not forwarded.
        if (callback == null) return;
        // Event codes sent to the host: 10 prepared, 11 play begin, 12 progress, 13 end. Other
        // events are not sent.
        switch (event) {
            case TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED:
                sendEvent(10, null);
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                sendEvent(11, null);
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_PROGRESS:
                // Milliseconds are truncated to whole seconds. For example, 2001 ms and 2999 ms
                // both give 2, so the second of them is skipped by the next check.
                int progress = param.getInt("EVT_PLAY_PROGRESS_MS") / 1000;
                if (progress == lastProgressSec) break;
                lastProgressSec = progress;
                int duration = param.getInt("EVT_PLAY_DURATION_MS") / 1000;
                // Progress and duration, both in seconds, go under "d". For example, 2 of 60 gives
                // progress 2 and duration 60.
                Map<String, Integer> map = new HashMap<>(2);
                map.put("progress", progress);
                map.put("duration", duration);
                sendEvent(12, map);
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_END:
                sendEvent(13, null);
                break;
        }
    }

    private void sendEvent(int event, Object eventData) {
        // "p" carries this view's id so the host can tell several embedded players apart. "d" is
        // left out when there is no data.
        Map<String, Object> map = new HashMap<>(3);
        map.put("p", getId());
        map.put("e", event);
        if (eventData != null) {
            map.put("d", eventData);
        }
        PluginBridge.send(0, FileUtil.toJson(map), callback, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void destroy() {
        // Unregisters from the same context the constructor registered with, then resets the
        // player.
        getContext().unregisterReceiver(playerReceiver);
        resetPlayer();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Full-screen dialog that reparents the player. On view creation it takes the player out of
     * its parent into a black FrameLayout, and on dismissal puts it back with the saved layout
     * params. It must be opened with showFullScreen so that player is set before onCreateView
     * runs.
     */
    public static class FullScreenDialog extends DialogFragment
            implements DialogInterface.OnKeyListener {
        private ViewGroup.LayoutParams originalParams;
        private ViewGroup originalParent;
        private ViewGroup fullScreenContainer;
        private BroadcastPlayerView player;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A full-screen theme without a title bar, so the dialog window covers the screen.
            setStyle(DialogFragment.STYLE_NORMAL,
                    android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.setOnKeyListener(this);
            }
            if (container != null) {
                container.setBackgroundColor(Color.BLACK);
            }

            // Saved before detaching, so onDismiss can return the player to the same parent with
            // the same params.
            originalParams = player.getLayoutParams();
            originalParent = (ViewGroup) player.getParent();
            originalParent.removeView(player);
            // If the player is still attached after removeView, removeViewInLayout is tried too,
            // because addView below throws for a child that still has a parent.
            if (player.getParent() != null) {
                originalParent.removeViewInLayout(player);
            }
            FrameLayout frameLayout = new FrameLayout(inflater.getContext());
            frameLayout.setBackgroundColor(Color.BLACK);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.addView(player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fullScreenContainer = frameLayout;
            return frameLayout;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                // The window brightness is set to 0.75 while the dialog is shown.
                layoutParams.screenBrightness = 0.75f;
                dialog.getWindow().setAttributes(layoutParams);
            }
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The reverse of onCreateView: the player is detached from the dialog container before
            // going back to its original parent.
            fullScreenContainer.removeView(player);
            originalParent.addView(player, originalParams);
            super.onDismiss(dialog);
        }

        public void showFullScreen(FragmentManager manager, BroadcastPlayerView player) {
            this.player = player;
            // Sets player before show, because onCreateView uses it once the fragment is attached.
            super.show(manager, "v_fullscreen");
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The Back key closes the dialog directly with keepOrientation,
            // otherwise it asks for window mode so the orientation and controllers are restored
            // too.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (player.isKeepOrientation()) {
                    this.dismiss();
                    // Clears the player's reference so that its next mode switch creates a new
                    // dialog instead of dismissing this one.
                    player.fullScreenDialog = null;
                } else {
                    player.requestPlayMode(1);
                }
            }
            // Every key is consumed, not only Back.
            return true;
        }
    }
}
