package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

/** Stand-in for the Weibo SDK's several-images part of a share. */
public class MultiImageObject {
    public ArrayList<Uri> imageList;

    public void setImageList(ArrayList<Uri> list) {
        imageList = list;
    }
}
