package com.lt.plugin;

import org.json.JSONArray;

import java.util.List;

/** Stand-in for the host app's plug-in API: hands a plug-in's replies back to the page. */
public class PluginBridge {
    public static void reply(int code, String data, PluginCallback callback) {
        send(code, data, callback, false);
    }

    public static void reply(int code, String data, PluginCallback callback, boolean keep) {
        send(code, data, callback, keep);
    }

    public static void reply(List<String> list, PluginCallback callback) {
        send(0, new JSONArray(list).toString(), callback, false);
    }

    public static void resolve(Object result, PluginCallback callback) {
        send(0, result == null || result instanceof String ? (String) result : FileUtil.toJson(result), callback, false);
    }

    public static void reject(ErrorInfo error, PluginCallback callback) {
        send(error.code, error.message, callback, false);
    }

    public static void send(int code, String data, PluginCallback callback, boolean keep) {
        if (callback != null) {
            callback.onReply(code, data, keep);
        }
    }
}
