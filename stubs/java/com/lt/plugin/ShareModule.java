package com.lt.plugin;

/** Stand-in for the host app's plug-in API: a plug-in that the host's own share menu can use. */
public interface ShareModule extends PluginModule {
    void shareWebpage(HostContext context, String message, String title, String description,
                      String imageUrl, String link, Callback<String> callback);
}
