package com.lt.plugin;

/** Stand-in for the host app's plug-in API: the code and message that a rejected call replies. */
public class ErrorInfo {
    public final int code;
    public final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
