package com.lt.plugin;

/** Stand-in for the host app's plug-in API (the host app is not available here): a one-value result. */
public interface Callback<T> {
    void onResult(T result);
}
