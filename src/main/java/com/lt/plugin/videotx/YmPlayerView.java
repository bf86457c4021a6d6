/*
 * SuperPlayerView subclass that remembers the last item passed to playModel. It uses that item to
 * answer isKeepOrientation and to replay it on end when its loop flag is set. Mode switches and
 * VOD events go to optional listeners set by the activities or the broadcast view. Without a
 * switch listener, handleSwitchPlayMode reports false. Constructors keep the screen on and set the
 * title size, and hideExtraControls applies its changes only once.
 */
package com.lt.plugin.videotx;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lt.plugin.res.PluginResources;
import com.lt.plugin.videotx.params.VideoItem;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.liteav.demo.play.controller.TCControllerFullScreen;
import com.tencent.liteav.demo.play.controller.TCControllerWindow;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;

/**
 * Base player view used by both the embedded broadcast player and the dedicated playback
 * activities.
 */
public class YmPlayerView extends SuperPlayerView {
    private SwitchModeListener switchModeListener;
    private VodEventListener vodEventListener;
    /**
     * Null until the first playModel. Until then isKeepOrientation is false and no loop replay
     * happens.
     */
    private VideoItem currentModel;
    private boolean controlsHidden = false;
    private boolean titleResized = false;

    public YmPlayerView(Context context) {
        super(context);
        init();
    }

    public YmPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YmPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setKeepScreenOn(true);
        // Called from every constructor, so a subclass override of applyCompactTitle runs before
        // that subclass's own fields are initialised.
        applyCompactTitle();
    }

    public void playModel(VideoItem model) {
        this.currentModel = model;
        // The model is stored before playback starts, so isKeepOrientation already reflects it
        // right after this call.
        super.playWithModel(model);
    }

    public boolean isKeepOrientation() {
        return currentModel != null && currentModel.keepOrientation;
    }

    public void setVodPlayEventListener(VodEventListener listener) {
        this.vodEventListener = listener;
    }

    public void setSwitchPlayModeListener(SwitchModeListener listener) {
        this.switchModeListener = listener;
    }

    /**
     * Delegates play-mode switches to the registered listener, if any.
     */
    @Override
    public boolean handleSwitchPlayMode(int playMode, TCControllerFullScreen fullscreenController, TCControllerWindow windowController) {
        // False both when no listener is set and when the listener declines the switch.
        return switchModeListener != null && switchModeListener.onSwitchPlayMode(playMode, fullscreenController, windowController);
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        super.onPlayEvent(player, event, param);
        // The listener runs after the base handling and before the loop replay below.
        if (vodEventListener != null) {
            vodEventListener.onVodPlayEvent(player, event, param);
        }
        // Per-item loop: the same model is replayed through the base method, so currentModel stays
        // as it is.
        if (event == TXLiveConstants.PLAY_EVT_PLAY_END && currentModel != null && currentModel.loop) {
            super.playWithModel(currentModel);
        }
    }

    /**
     * Sets the title text size to 16sp, once.
     */
    void applyCompactTitle() {
        // After the first call, later calls leave the title size unchanged.
        if (titleResized) return;
        View title = findViewById(PluginResources.IdRes.superplayer_tv_title);
        if (title instanceof TextView) {
            ((TextView) title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        titleResized = true;
    }

    /**
     * Hides the danmaku, snapshot and acceleration controls and enlarges the title to 18sp, once.
     */
    void hideExtraControls() {
        // Only the first call finds and hides the views; later full-screen starts return here.
        if (controlsHidden) return;

        View danmuku = findViewById(PluginResources.IdRes.superplayer_iv_danmuku);
        if (danmuku != null) danmuku.setVisibility(View.GONE);
        View snapshot = findViewById(PluginResources.IdRes.superplayer_iv_snapshot);
        if (snapshot != null) snapshot.setVisibility(View.GONE);

        View accelerate = findViewById(PluginResources.IdRes.superplayer_ll_enable_accelerate);
        if (accelerate != null) accelerate.setVisibility(View.GONE);

        // 18sp replaces the 16sp set by applyCompactTitle.
        View title = findViewById(PluginResources.IdRes.superplayer_tv_title);
        if (title instanceof TextView) {
            ((TextView) title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        controlsHidden = true;
    }

    /**
     * Its return value is what handleSwitchPlayMode returns.
     */
    interface SwitchModeListener {
        /**
         * @return true if the switch was handled
         */
        boolean onSwitchPlayMode(int playMode, TCControllerFullScreen fullscreenController, TCControllerWindow windowController);
    }

    interface VodEventListener {
        void onVodPlayEvent(TXVodPlayer player, int event, Bundle param);
    }
}
