package com.lt.plugin;

/** Stand-in for the host app's plug-in API: a result with its error, one of them null. */
public interface ValueCallback<T, E> {
    void onResult(T result, E error);
}
