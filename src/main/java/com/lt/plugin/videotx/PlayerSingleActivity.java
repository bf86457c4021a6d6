/*
 * Single-video screen. When the base activity hands over a valid video, it enters immersive mode
 * and starts playback, and asks for full-screen mode unless the video keeps orientation. Leaving
 * full screen or tapping the small return button closes the activity.
 */
package com.lt.plugin.videotx;

import com.lt.plugin.FileUtil;
import com.lt.plugin.res.PluginResources;
import com.lt.plugin.videotx.params.VideoParams;

public class PlayerSingleActivity extends BasePlayerActivity {
    @Override
    protected void onSingleReady(VideoParams config) {
        FileUtil.enterImmersive(this);
        player.playModel(config.video);
        if (!player.isKeepOrientation()) {
            player.requestPlayMode(2);
        }
    }

    @Override
    int getLayoutId() {
        return PluginResources.LayoutRes.txvideo_activity_single;
    }

    @Override
    public void onStopFullScreenPlay() {
        finish();
    }

    @Override
    public void onClickSmallReturnBtn() {
        finish();
    }
}
