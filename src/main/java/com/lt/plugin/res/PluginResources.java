/*
 * Copies ids from the generated R into named constants grouped by resource kind, so the video code
 * can refer to them through one class. Each constant holds the same value as its R field once the
 * class is loaded.
 */
package com.lt.plugin.res;

import com.lt.plugin.R;

/**
 * The resource ids that the video plug-in reads, taken from the generated R.
 */
public final class PluginResources {
    /**
     * View ids in the player and playlist layouts.
     */
    public static final class IdRes {
        public static final int superPlayerView = R.id.superPlayerView;
        public static final int list_title = R.id.list_title;
        public static final int list = R.id.list;
        public static final int poster = R.id.poster;
        public static final int title = R.id.title;
        public static final int desc = R.id.desc;
        public static final int superplayer_rl_top = R.id.superplayer_rl_top;
        public static final int superplayer_iv_back = R.id.superplayer_iv_back;
        public static final int superplayer_tv_title = R.id.superplayer_tv_title;
        public static final int superplayer_iv_danmuku = R.id.superplayer_iv_danmuku;
        public static final int superplayer_iv_snapshot = R.id.superplayer_iv_snapshot;
        public static final int superplayer_ll_enable_accelerate = R.id.superplayer_ll_enable_accelerate;
    }

    public static final class LayoutRes {
        public static final int txvideo_activity_single = R.layout.txvideo_activity_single;
        public static final int txvideo_activity_list = R.layout.txvideo_activity_list;
        public static final int txvideo_list_item = R.layout.txvideo_list_item;
    }

    /**
     * The two title colours that VideoTxTest's highlight tells apart: on for the playing row, off
     * for the others.
     */
    public static final class ColorRes {
        public static final int txvideo_title_on = R.color.txvideo_title_on;
        public static final int txvideo_title_off = R.color.txvideo_title_off;
    }

    /**
     * The image that rows show when an item gives no poster, as the playlist test checks on its
     * third row.
     */
    public static final class DrawableRes {
        public static final int txvideo_poster = R.drawable.txvideo_poster;
    }
}
