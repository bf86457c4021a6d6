/*
 * Describes a list of videos to play, with an optional title, a start index and a list-level loop
 * flag. PlaylistParams fills it from JSON and calls validate once. validate checks every entry
 * through VideoItem.validate. It may also rewrite playDefaultIndex before the playlist is used.
 */
package com.lt.plugin.videotx.params;

import android.text.TextUtils;

import com.lt.plugin.IPluginModel;

import java.util.List;

public class Playlist implements IPluginModel {

    /**
     * Must be non-null, non-empty and free of null entries, or validate fails.
     */
    public List<VideoItem> items;

    /**
     * 列表标题
     */
    public String title;

    /**
     * 从哪一个开始播放
     */
    public int playDefaultIndex;

    /**
     * 是否循环列表播放
     */
    public boolean loop;

    /**
     * Returns null when valid, otherwise the first problem found, prefixed with the failing
     * entry's position, such as "item 2:appId required". Entries are checked in list order and the
     * loop stops at the first failure, so later entries stay unchecked. On success it can change
     * playDefaultIndex as a side effect.
     */
    String validate() {
        if (this.items == null || this.items.size() == 0) {
            return "no item to play";
        }
        int idx = 0;
        for (final VideoItem item : this.items) {
            if (item == null) {
                return "item " + idx + " is null";
            }
            final String message = item.validate();
            if (!TextUtils.isEmpty(message)) {
                return "item " + idx + ":" + message;
            }
            // The index is only advanced after an entry passes, so it always equals the position
            // of the entry that is being checked.
            idx++;
        }

        // check playDefaultIndex
        if (this.playDefaultIndex < 0 || this.playDefaultIndex >= this.items.size()) {
            // An out-of-range start index falls back to the first item rather than failing. For
            // example, 3 items with playDefaultIndex 5 or -1 both become 0.
            this.playDefaultIndex = 0;
        }
        return null;
    }
}
