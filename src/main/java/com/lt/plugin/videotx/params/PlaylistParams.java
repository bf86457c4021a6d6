/*
 * Turns a raw JSON option string into a Playlist and validates it once, in the constructor. It
 * exposes the parsed playlist, the first error message and a valid flag, which are all fixed after
 * construction.
 */
package com.lt.plugin.videotx.params;

import android.text.TextUtils;

import com.lt.plugin.FileUtil;

public class PlaylistParams {

    public final Playlist playlist;

    public final String errorMessage;

    public final boolean valid;

    private PlaylistParams(final String rawOptions) {
        this.playlist = FileUtil.parseJson(rawOptions, Playlist.class);
        // A failed parse yields "json param required". If validation fails, playlist stays
        // non-null, so callers should check valid rather than playlist.
        this.errorMessage = this.playlist == null ?
                "json param required" :
                this.playlist.validate();
        this.valid = TextUtils.isEmpty(this.errorMessage);
    }

    public static PlaylistParams parse(final String rawOptions) {
        return new PlaylistParams(rawOptions);
    }
}
