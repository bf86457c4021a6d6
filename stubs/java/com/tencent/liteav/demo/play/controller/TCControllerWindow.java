package com.tencent.liteav.demo.play.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.liteav.demo.play.R;

/** Stand-in for the video kit's window-mode controller: a top bar with back and title, and a full-screen button. */
public class TCControllerWindow extends TCControllerBase {
    public TCControllerWindow(Context context, View.OnClickListener back, View.OnClickListener fullScreen) {
        super(context);
        LinearLayout top = addBar(R.id.superplayer_rl_top, Gravity.TOP);
        addButton(top, R.id.superplayer_iv_back, "Back", back);
        addTitle(top);
        addButton(addBar(View.NO_ID, Gravity.BOTTOM | Gravity.END), View.NO_ID, "Full screen", fullScreen);
    }
}
