package com.lt.plugin;

/** Stand-in for the host app's plug-in API: the page's callback for one call. */
public interface PluginCallback {
    /**
     * @param code 0 for success
     * @param data the reply, may be null
     * @param keep whether the callback stays open for later replies
     */
    void onReply(int code, String data, boolean keep);
}
