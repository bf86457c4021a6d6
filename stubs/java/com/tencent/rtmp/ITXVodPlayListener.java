package com.tencent.rtmp;

import android.os.Bundle;

/** Stand-in for the video engine's listener of player events (the engine is not available here). */
public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);
}
