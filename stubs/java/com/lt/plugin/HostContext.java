package com.lt.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host app's page activity (the host app is not available here). Its content is an
 * AbsoluteLayout in place of the web page; plug-in views are put over it, and the page's lifecycle
 * and activity results go on to them.
 */
public class HostContext extends AppCompatActivity {
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final List<PluginView> pluginViews = new ArrayList<>();
    private AbsoluteLayout page;
    private ActivityResultListener resultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new AbsoluteLayout(this);
        setContentView(page);
    }

    public void addView(View view, ViewGroup.LayoutParams params) {
        page.addView(view, params);
        if (view instanceof PluginView) {
            pluginViews.add((PluginView) view);
        }
    }

    public void removePlayerById(int id) {
        for (PluginView pluginView : new ArrayList<>(pluginViews)) {
            View view = pluginView.getView();
            if (view.getId() != id) {
                continue;
            }
            pluginView.destroy();
            pluginViews.remove(pluginView);
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    public void setResultListener(ActivityResultListener listener) {
        resultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultListener != null) {
            resultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (PluginView view : pluginViews) {
            view.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (PluginView view : pluginViews) {
            view.onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (PluginView view : pluginViews) {
            view.onConfigurationChanged(newConfig);
        }
    }
}
