package com.lt.plugin;

/** Stand-in for the host app's plug-in API: marks a model that is read from the page's JSON. */
public interface IPluginModel {
}
