package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's share message: any of text, image, media, several images, video. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
    public MultiImageObject multiImageObject;
    public VideoSourceObject videoSourceObject;
}
