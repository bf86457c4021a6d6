package com.lt.plugin;

import android.content.res.Configuration;
import android.view.View;

/** Stand-in for the host app's plug-in API: a view a plug-in put over the page, driven by the page. */
public interface PluginView {
    View getView();

    void onResume();

    void onPause();

    void onConfigurationChanged(Configuration newConfig);

    void destroy();
}
