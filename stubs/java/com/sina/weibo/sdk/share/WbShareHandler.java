package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.StoryMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's share (a share service, not rebuilt). It starts the Weibo app's
 * share for a result with what is shared as extras, and reads the app's result: "errcode" 0 for
 * success, 1 for cancel, anything else for a failure; no result at all is a cancel.
 */
public class WbShareHandler {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    public static final int REQUEST_CODE = 0x5743;
    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
        appKey = WbSdk.getAuthInfo().appKey;
    }

    /**
     * The clientOnly argument is ignored in this stub; in the Weibo SDK, false lets the share go
     * through a web page when the Weibo app cannot take it.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = newShareIntent();
        if (message.textObject != null) {
            intent.putExtra("text", message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("image", message.imageObject.bitmap);
        }
        if (message.mediaObject != null) {
            intent.putExtra("title", message.mediaObject.title)
                    .putExtra("description", message.mediaObject.description)
                    .putExtra("actionUrl", message.mediaObject.actionUrl)
                    .putExtra("thumb", message.mediaObject.thumbImage);
        }
        if (message.multiImageObject != null) {
            intent.putParcelableArrayListExtra("images", message.multiImageObject.imageList);
        }
        if (message.videoSourceObject != null) {
            intent.putExtra("video", message.videoSourceObject.videoPath);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void shareToStory(StoryMessage story) {
        Intent intent = newShareIntent().putExtra("storyImage", story.imageUri).putExtra("storyVideo", story.videoUri);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private Intent newShareIntent() {
        return new Intent(ACTION_SHARE).setPackage(WbSdk.WEIBO_PACKAGE).putExtra("appKey", appKey);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        int code = data == null ? 1 : data.getIntExtra("errcode", 2);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
