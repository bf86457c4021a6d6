package com.lt.plugin;

/** Stand-in for the host app's plug-in API: the files plug-in the page calls. */
public interface FilePlugin extends PluginModule {
}
