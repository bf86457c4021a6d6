package com.sina.weibo.sdk.api;

import android.net.Uri;

/** Stand-in for the Weibo SDK's story share: a local image or video. */
public class StoryMessage {
    public Uri imageUri;
    public Uri videoUri;

    public void setImageUri(Uri uri) {
        imageUri = uri;
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
    }
}
