package com.tencent.rtmp;

import android.content.Context;

/**
 * Stand-in for the video engine's on-demand player (a renderer, not available here). It decodes
 * nothing: it records what it plays and tells its listener that the video is prepared and has begun.
 * Progress and end events come from the listener's own callers, as the engine would send them.
 */
public class TXVodPlayer {
    private ITXVodPlayListener listener;
    private String playUrl;
    private boolean playing;

    public TXVodPlayer(Context context) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public int startPlay(String url) {
        playUrl = url;
        playing = true;
        if (listener != null) {
            listener.onPlayEvent(this, TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, null);
            listener.onPlayEvent(this, TXLiveConstants.PLAY_EVT_PLAY_BEGIN, null);
        }
        return 0;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = playUrl != null;
    }

    /**
     * clearLastFrame is ignored; the engine's player blanks the last frame when true.
     */
    public int stopPlay(boolean clearLastFrame) {
        playUrl = null;
        playing = false;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
