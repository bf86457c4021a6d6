package com.tencent.liteav.demo.play.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the video kit's controller base (the kit is not available here): bars of controls
 * over the video, hidden by hide() and shown or hidden again by a tap.
 */
public class TCControllerBase extends FrameLayout implements View.OnClickListener {
    private TextView titleView;

    TCControllerBase(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void hide() {
        setBarsVisibility(GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        setBarsVisibility(getChildAt(0).getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    private void setBarsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    LinearLayout addBar(int id, int gravity) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setId(id);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        addView(bar, new LayoutParams(gravity == Gravity.TOP ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    TextView addButton(ViewGroup bar, int id, String word, View.OnClickListener listener) {
        TextView button = addText(bar, word);
        button.setId(id);
        button.setOnClickListener(listener);
        return button;
    }

    void addTitle(ViewGroup bar) {
        titleView = addText(bar, "");
        titleView.setId(com.tencent.liteav.demo.play.R.id.superplayer_tv_title);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private TextView addText(ViewGroup bar, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 16, 24, 16);
        bar.addView(view);
        return view;
    }
}
