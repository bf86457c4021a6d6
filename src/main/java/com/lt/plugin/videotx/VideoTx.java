/*
 * Plugin module whose methods each take a JSON params object, the host context and a callback.
 * addPlayer places a BroadcastPlayerView at a dp-based position in the host, numbers it with a
 * static counter and reports the id. play either broadcasts to the embedded player with that id or
 * opens PlayerSingleActivity, and playList opens PlayerListActivity. Both activities receive the
 * whole params JSON as "ym_data", while embedded players get commands only through the broadcast
 * built here.
 */
package com.lt.plugin.videotx;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import com.lt.plugin.HostContext;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginModule;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;

import org.json.JSONObject;

public class VideoTx implements PluginModule {
    /**
     * Shared by all module instances. Ids start at 1 and only increase, so 0 can stand for "no
     * player".
     */
    private static int playerCount;
    public VideoTx(){
        // Turns off float-window playback in the shared global player config.
        SuperPlayerGlobalConfig.getInstance().enableFloatWindow = false;
    }

    /**
     * params:
     * top[int]
     * left[int]
     * width[int]
     * height[int]
     * e:是否监听事件(监听后通过callback持续返回)[default = false]
     * return-n:添加成功的播放器ID(整型数字)
     * @param params
     * @param hostContext
     * @param callback
     */
    public void addPlayer(JSONObject params, HostContext hostContext, PluginCallback callback) {
        int top = params.optInt("top", 0);
        int left = params.optInt("left", 0);
        int width = params.optInt("width", -1);
        int height = params.optInt("height", -1);

        // Non-positive offsets become 0 px; positive ones are converted from dp.
        int finalTop = top > 0 ? dpToPx(hostContext, top) : 0;
        int finalLeft = left > 0 ? dpToPx(hostContext, left) : 0;
        // Positive sizes are converted from dp, negative ones become -1 (MATCH_PARENT) and 0 stays
        // 0. Example: width -5 gives -1, and the default -1 also fills the parent; width 100 at
        // density 2.0 gives 200.
        int finalWidth = width > 0 ? dpToPx(hostContext, width) : (width < 0 ? -1 : 0);
        int finalHeight = height > 0 ? dpToPx(hostContext, height) : (height < 0 ? -1 : 0);

        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(finalWidth, finalHeight, finalLeft, finalTop);
        BroadcastPlayerView view = new BroadcastPlayerView(hostContext);
        hostContext.addView(view, layoutParams);
        // Pre-increment, so the number reported next is exactly this view's id. play and
        // removePlayer use it through "playerId" and "p".
        view.setId(++playerCount);
        PluginBridge.send(0, playerCount + "", callback, true);

        // With "e" true, later playback events arrive on the same callback that just received the
        // id.
        if (params.optBoolean("e", false)) {
            view.setCallback(callback);
        }
    }

    /**
     * params:
     * p:播放器ID
     * return-n:无
     * @param params
     * @param hostContext
     * @param callback
     */
    public void removePlayer(JSONObject params, HostContext hostContext, PluginCallback callback) {
        int id = params.optInt("p", 0);
        // Ids below 1 were never assigned, so they are ignored.
        if (id < 1) return;
        hostContext.removePlayerById(id);
    }

    /**
     * params:
     * playerId:播放器ID
     * @param params
     * @param hostContext
     * @param callback
     */
    public void play(JSONObject params, HostContext hostContext, PluginCallback callback) {
        int playerId = params.optInt("playerId", 0); //播放器ID
        // A positive id targets an embedded player through a broadcast; otherwise a new activity
        // plays the video. In both cases the full params, including playerId, are passed on.
        if (playerId > 0) {
            Intent intent = buildPlayerIntent(playerId);
            intent.putExtra("v_action", 1);
            intent.putExtra("v_resource", params.toString());
            hostContext.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(hostContext, PlayerSingleActivity.class);
            intent.putExtra("ym_data", params.toString());
            intent.putExtra("ym_list", false);
            hostContext.startActivity(intent);
        }
    }

    /**
     * Opens the playlist activity with the given params.
     * @param params
     * @param hostContext
     * @param callback
     */
    public void playList(JSONObject params, HostContext hostContext, PluginCallback callback) {
        Intent intent = new Intent(hostContext, PlayerListActivity.class);
        intent.putExtra("ym_data", params.toString());
        intent.putExtra("ym_list", true);
        hostContext.startActivity(intent);
    }

    private Intent buildPlayerIntent(int playerId) {
        Intent intent = new Intent("v_action_tx_player");
        intent.putExtra("v_player_id", playerId);
        return intent;
    }

    private static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 rounds non-negative values to the nearest pixel. For example, 10 dp at
        // density 2.625 gives 26.25 + 0.5, which truncates to 26.
        return (int) (displayMetrics.density * dp + 0.5f);
    }
}
