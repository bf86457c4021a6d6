package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's web page share. */
public class WebpageObject extends BaseMediaObject {
}
