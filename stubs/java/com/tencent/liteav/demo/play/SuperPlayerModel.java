package com.tencent.liteav.demo.play;

import java.util.List;

/** Stand-in for the video kit's description of what to play: a url, several qualities, or a file id. */
public class SuperPlayerModel {
    public String url;
    public String title;
    public List<SuperPlayerURL> multiURLs;
    public SuperPlayerVideoId videoId;
    /** Unset reads negative. */
    public int appId = -1;
    public int playDefaultIndex;

    public static class SuperPlayerURL {
        public String url;
        public String qualityName;
    }

    public static class SuperPlayerVideoId {
        public String fileId;
    }
}
