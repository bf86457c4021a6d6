package com.lt.plugin;

/**
 * Stand-in for the host app's plug-in API: a plug-in whose methods the page calls by name, as
 * method(JSONObject params, HostContext context, PluginCallback callback).
 */
public interface PluginModule {
}
