/*
 * Base activity for full-screen playback. onCreate reads the JSON string in the "ym_data" extra,
 * inflates the subclass's layout, finds the player view and registers itself as the player's
 * callback. It then parses the data as a playlist or as a single video, depending on the "ym_list"
 * flag. Missing or invalid data shows a toast and finishes before any hook runs. Valid data goes
 * to onPlaylistReady or onSingleReady, which subclasses override. finish resets the player, and
 * pause and resume are forwarded to it.
 */
package com.lt.plugin.videotx;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.lt.plugin.FileUtil;
import com.lt.plugin.res.PluginResources;
import com.lt.plugin.videotx.params.PlaylistParams;
import com.lt.plugin.videotx.params.VideoParams;
import com.tencent.liteav.demo.play.SuperPlayerView;

public abstract class BasePlayerActivity extends AppCompatActivity
        implements SuperPlayerView.OnSuperPlayerViewCallback {
    /**
     * Set in onCreate after setContentView. It stays null when the activity finishes early for
     * missing data, which is why finish checks it.
     */
    protected YmPlayerView player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra("ym_data");
        // This path finishes before setContentView, so no layout is inflated and player is never
        // looked up.
        if (TextUtils.isEmpty(data)) {
            FileUtil.showToast(this, "missing params");
            finish();
            return;
        }
        // setStatusBarColor exists only from API 21 (Lollipop), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getWindow() != null) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        setContentView(getLayoutId());

        player = findViewById(PluginResources.IdRes.superPlayerView);
        player.setPlayerViewCallback(this);

        // The flag only selects the parser. It defaults to false, which means a single video.
        if (getIntent().getBooleanExtra("ym_list", false)) {
            PlaylistParams listParams = PlaylistParams.parse(data);
            if (!listParams.valid) {
                FileUtil.showToast(this, listParams.errorMessage);
                finish();
                return;
            }
            onPlaylistReady(listParams);
        } else {
            VideoParams videoParams = VideoParams.parse(data);
            if (!videoParams.valid) {
                FileUtil.showToast(this, videoParams.errorMessage);
                finish();
                return;
            }
            onSingleReady(videoParams);
        }
    }

    /**
     * Must return a layout that contains a player view with the superPlayerView id, because
     * onCreate looks it up right after inflating.
     */
    abstract int getLayoutId();

    protected void onSingleReady(VideoParams config) {}

    protected void onPlaylistReady(PlaylistParams config) {}

    @Override
    public void finish() {
        if (player != null) {
            player.resetPlayer();
        }
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    public void onStartFullScreenPlay() {
        // Called at each full-screen start, but hideExtraControls does its work only on the first
        // call for a given view.
        player.hideExtraControls();
    }

    @Override
    public void onStopFullScreenPlay() {
        //nothing
    }

    @Override
    public void onClickFloatCloseBtn() {
        //nothing
    }

    @Override
    public void onClickSmallReturnBtn() {
        finish();
    }

    @Override
    public void onStartFloatWindowPlay() {
        //nothing
    }
}
