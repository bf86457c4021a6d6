package com.tencent.liteav.demo.play.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.liteav.demo.play.R;

/**
 * Stand-in for the video kit's full-screen controller: back, title, and the danmaku, snapshot and
 * acceleration controls (they only show here; the kit's features behind them are not rebuilt).
 */
public class TCControllerFullScreen extends TCControllerBase {
    public TCControllerFullScreen(Context context, View.OnClickListener back) {
        super(context);
        LinearLayout top = addBar(View.NO_ID, Gravity.TOP);
        addButton(top, View.NO_ID, "Back", back);
        addTitle(top);
        addButton(top, R.id.superplayer_iv_danmuku, "Danmaku", null);
        addButton(top, R.id.superplayer_iv_snapshot, "Snapshot", null);
        LinearLayout accelerate = addBar(R.id.superplayer_ll_enable_accelerate, Gravity.BOTTOM | Gravity.END);
        addButton(accelerate, View.NO_ID, "Accelerate", null);
    }
}
