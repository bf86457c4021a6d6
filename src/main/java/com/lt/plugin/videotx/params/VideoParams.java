/*
 * Parses a raw JSON option string into a single VideoItem and validates it once, in the
 * constructor. It exposes the item, the first error message and a valid flag.
 */
package com.lt.plugin.videotx.params;

import android.text.TextUtils;

import com.lt.plugin.FileUtil;

public class VideoParams {

    public final VideoItem video;

    public final String errorMessage;

    public final boolean valid;

    private VideoParams(final String rawOptions) {
        this.video = FileUtil.parseJson(rawOptions, VideoItem.class);
        // A failed parse yields "json param required". If validation fails, video stays non-null,
        // so callers should check valid.
        this.errorMessage = this.video == null ?
                "json param required" :
                this.video.validate();
        this.valid = TextUtils.isEmpty(this.errorMessage);
    }

    public static VideoParams parse(final String rawOptions) {
        return new VideoParams(rawOptions);
    }
}
