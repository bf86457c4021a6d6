package com.lt.plugin;

import android.content.Context;

/** Stand-in for the host app's plug-in API: the consent dialog the host shows at first start. */
public interface DialogPlugin extends PluginModule {
    void showAgreement(Context context, Callback<Boolean> callback);
}
