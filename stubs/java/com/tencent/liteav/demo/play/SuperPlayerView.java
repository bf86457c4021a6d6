package com.tencent.liteav.demo.play;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.liteav.demo.play.controller.TCControllerFullScreen;
import com.tencent.liteav.demo.play.controller.TCControllerWindow;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;

/**
 * Stand-in for the video kit's player view (the kit and its renderer are not available here). It
 * holds a window controller and a full-screen controller over a TXVodPlayer, and switches between
 * play modes 1 (window), 2 (full screen) and 3 (float).
 */
public class SuperPlayerView extends FrameLayout implements ITXVodPlayListener {
    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onStartFloatWindowPlay();
    }

    private TXVodPlayer vodPlayer;
    private TCControllerWindow windowController;
    private TCControllerFullScreen fullScreenController;
    private OnSuperPlayerViewCallback playerViewCallback;
    private int playMode = 1;

    public SuperPlayerView(Context context) {
        super(context);
        init(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        vodPlayer = new TXVodPlayer(context);
        vodPlayer.setVodListener(this);
        windowController = new TCControllerWindow(context, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SuperPlayerGlobalConfig.getInstance().enableFloatWindow) {
                    requestPlayMode(3);
                } else if (playerViewCallback != null) {
                    playerViewCallback.onClickSmallReturnBtn();
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPlayMode(2);
            }
        });
        fullScreenController = new TCControllerFullScreen(context, new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPlayMode(1);
            }
        });
        addView(windowController, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(fullScreenController, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenController.setVisibility(GONE);
    }

    @Override
    public void onViewAdded(View child) {
        // A controller put (back) into the player shows.
        super.onViewAdded(child);
        child.setVisibility(VISIBLE);
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        playerViewCallback = callback;
    }

    /** Plays url, else multiURLs[playDefaultIndex], else the videoId's file, and shows the title. */
    public void playWithModel(SuperPlayerModel model) {
        String url = model.url;
        if (TextUtils.isEmpty(url) && model.multiURLs != null && !model.multiURLs.isEmpty()) {
            url = model.multiURLs.get(model.playDefaultIndex).url;
        } else if (TextUtils.isEmpty(url) && model.videoId != null) {
            url = model.videoId.fileId;
        }
        windowController.setTitle(model.title);
        fullScreenController.setTitle(model.title);
        vodPlayer.startPlay(url);
    }

    /** Lets a subclass do the switch itself; true means it did. */
    public boolean handleSwitchPlayMode(int playMode, TCControllerFullScreen fullscreenController, TCControllerWindow windowController) {
        return false;
    }

    public void requestPlayMode(int mode) {
        if (handleSwitchPlayMode(mode, fullScreenController, windowController) || mode == playMode
                || (mode == 3 && !SuperPlayerGlobalConfig.getInstance().enableFloatWindow)) {
            return;
        }
        int oldMode = playMode;
        playMode = mode;
        windowController.setVisibility(mode == 1 ? VISIBLE : GONE);
        fullScreenController.setVisibility(mode == 2 ? VISIBLE : GONE);
        if (getContext() instanceof Activity && mode != 3) {
            ((Activity) getContext()).setRequestedOrientation(mode == 2
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (playerViewCallback == null) {
            return;
        }
        if (mode == 2) {
            playerViewCallback.onStartFullScreenPlay();
        } else if (oldMode == 2) {
            playerViewCallback.onStopFullScreenPlay();
        }
        if (mode == 3) {
            playerViewCallback.onStartFloatWindowPlay();
        }
    }

    public int getPlayMode() {
        return playMode;
    }

    public void onPause() {
        vodPlayer.pause();
    }

    public void onResume() {
        vodPlayer.resume();
    }

    public void resetPlayer() {
        vodPlayer.stopPlay(true);
    }

    /**
     * The body is empty in this stub, so no event changes the controllers; the video kit's view
     * uses these events to update its controllers, for example the play progress and play state.
     */
    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
    }
}
