package com.sina.weibo.sdk.api;

import android.net.Uri;

/** Stand-in for the Weibo SDK's video part of a share: a local video. */
public class VideoSourceObject {
    public Uri videoPath;
}
