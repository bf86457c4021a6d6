/*
 * Playlist screen. Once the base activity has parsed a valid playlist, it lists the items in a
 * RecyclerView and plays the default index. When a video ends it moves to the next item, wrapping
 * to the first only when the playlist loops. currentIndex is shared by playback and the adapter,
 * which colors the playing row. For keepOrientation videos, full-screen requests are answered here
 * by swapping the player's ConstraintLayout params and toggling immersive mode, tracked in
 * playMode.
 */
package com.lt.plugin.videotx;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.lt.plugin.FileUtil;
import com.lt.plugin.res.PluginResources;
import com.lt.plugin.videotx.params.PlaylistParams;
import com.lt.plugin.videotx.params.VideoItem;
import com.tencent.liteav.demo.play.controller.TCControllerFullScreen;
import com.tencent.liteav.demo.play.controller.TCControllerWindow;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;

import java.util.List;

public class PlayerListActivity extends BasePlayerActivity
        implements YmPlayerView.SwitchModeListener, YmPlayerView.VodEventListener {
    /**
     * Set in onPlaylistReady and null before it, which playIndex checks.
     */
    private List<VideoItem> items;
    private PlaylistAdapter adapter;
    /**
     * -1 means nothing has played yet, so the first playIndex call is never skipped by its
     * equality check.
     */
    private int currentIndex = -1;
    private boolean loop = false;
    private ConstraintLayout.LayoutParams fullScreenParams;
    private ConstraintLayout.LayoutParams windowParams;
    /**
     * Local layout state, separate from the player's own play mode: 1 is the declared layout and 2
     * is the layout swapped by togglePlayerLayout.
     */
    private int playMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already called onPlaylistReady, so the first item
        // starts before this listener is set.
        player.setSwitchPlayModeListener(this);
    }

    @Override
    protected void onPlaylistReady(PlaylistParams config) {
        // The window title is always set; the on-screen header text only when the title is
        // non-empty.
        setTitle(config.playlist.title);
        if (!TextUtils.isEmpty(config.playlist.title)) {
            ((TextView) findViewById(PluginResources.IdRes.list_title)).setText(config.playlist.title);
        }

        items = config.playlist.items;
        loop = config.playlist.loop;
        RecyclerView rv = findViewById(PluginResources.IdRes.list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaylistAdapter();
        rv.setAdapter(adapter);

        if (items.size() > 0) {
            // Advance to the next item when the current video ends.
            player.setVodPlayEventListener(this);
        }
        playIndex(config.playlist.playDefaultIndex);
    }

    private void playIndex(int playIndex) {
        // Re-selecting the playing row does nothing, so tapping it does not restart the video.
        if (currentIndex == playIndex) return;
        if (items == null || items.size() == 0) return;
        // Past the end it stops, unless the playlist loops. Example: with 3 items, the end of
        // index 2 calls playIndex(3), which becomes 0 with loop; otherwise it returns and item 2
        // stays ended.
        if (playIndex >= items.size()) {
            if (!this.loop) return;
            playIndex = 0;
        }
        player.playModel(items.get(playIndex));
        int lastIndex = currentIndex;
        currentIndex = playIndex;
        // Both the new row and the previous one are rebound, so only the current row uses the "on"
        // title color.
        adapter.notifyItemChanged(playIndex);
        if (lastIndex >= 0) {
            adapter.notifyItemChanged(lastIndex);
        }
    }

    @Override
    public void onVodPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // Only the end event matters here. It advances from currentIndex, so playlists loop
        // through playIndex's wrap rule.
        if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            playIndex(currentIndex + 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the locally toggled full-screen layout first (back to mode 1), then the
        // player's own full-screen mode, and only then closes the activity.
        if (playMode == 2) {
            togglePlayerLayout();
            playMode = 1;
        } else if (player.getPlayMode() == 2) {
            player.requestPlayMode(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    int getLayoutId() {
        return PluginResources.LayoutRes.txvideo_activity_list;
    }

    @Override
    public boolean onSwitchPlayMode(int playMode, TCControllerFullScreen fullscreenController, TCControllerWindow windowController) {
        // With keepOrientation the player is not rotated. The layout is toggled and the local mode
        // flipped, whatever playMode was requested. Otherwise false reports the switch as not
        // handled here.
        if (player.isKeepOrientation()) {
            togglePlayerLayout();
            this.playMode = this.playMode == 2 ? 1 : 2;
            return true;
        }
        return false;
    }

    private void togglePlayerLayout() {
        // Only on the first call: the params the player has at that moment are kept as
        // fullScreenParams. windowParams is a copy whose bottom is constrained to the same view as
        // its top, and which has no aspect ratio.
        if (fullScreenParams == null) {
            // Remember the declared layout and derive the alternate one from it.
            fullScreenParams = (ConstraintLayout.LayoutParams) player.getLayoutParams();
            windowParams = new ConstraintLayout.LayoutParams(fullScreenParams);
            windowParams.bottomToBottom = fullScreenParams.topToTop;
            windowParams.dimensionRatio = null;
        }
        // An identity check: the stored params switch to windowParams with immersive mode on, and
        // any other params switch back to the stored ones with immersive mode off.
        if (player.getLayoutParams() == fullScreenParams) {
            FileUtil.enterImmersive(this);
            player.setLayoutParams(windowParams);
        } else {
            FileUtil.exitImmersive(this);
            player.setLayoutParams(fullScreenParams);
        }
    }

    /**
     * A single listener serves all rows. Each click maps back to a position through the tag set in
     * onBindViewHolder.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> implements View.OnClickListener {
        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View convertView = LayoutInflater.from(PlayerListActivity.this).inflate(
                    PluginResources.LayoutRes.txvideo_list_item, viewGroup, false);
            convertView.setOnClickListener(this);
            return new PlaylistViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(PlaylistViewHolder playlistViewHolder, int i) {
            // The position is stored as an Integer tag and unboxed by onClick.
            playlistViewHolder.itemView.setTag(i);
            VideoItem item = items.get(i);
            playlistViewHolder.titleView.setText(item.title);
            // The color depends on currentIndex, so rows have to be rebound whenever it changes,
            // as playIndex does.
            playlistViewHolder.titleView.setTextColor(getResources().getColor(i == currentIndex ? PluginResources.ColorRes.txvideo_title_on : PluginResources.ColorRes.txvideo_title_off));
            if (TextUtils.isEmpty(item.desc)) {
                playlistViewHolder.descView.setVisibility(View.GONE);
            } else {
                playlistViewHolder.descView.setText(item.desc);
                playlistViewHolder.descView.setVisibility(View.VISIBLE);
            }
            // Rows without a poster use the bundled placeholder; otherwise Ion loads the poster
            // into the row.
            if (TextUtils.isEmpty(item.poster)) {
                playlistViewHolder.posterView.setImageResource(PluginResources.DrawableRes.txvideo_poster);
            } else {
                Ion.with(PlayerListActivity.this).load(item.poster).intoImageView(playlistViewHolder.posterView);
            }
        }

        @Override
        public int getItemCount() {
            // items is assigned before the adapter is attached in onPlaylistReady, so it is set
            // when this runs.
            return items.size();
        }

        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            playIndex(index);
        }
    }

    private static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView descView;
        private final ImageView posterView;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(PluginResources.IdRes.poster);
            titleView = itemView.findViewById(PluginResources.IdRes.title);
            descView = itemView.findViewById(PluginResources.IdRes.desc);
        }
    }
}
