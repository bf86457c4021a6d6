package com.tencent.liteav.demo.play;

/** Stand-in for the video kit's global settings (the kit is not available here). */
public class SuperPlayerGlobalConfig {
    private static final SuperPlayerGlobalConfig INSTANCE = new SuperPlayerGlobalConfig();

    /** Whether the player may go to a floating window; read before every switch to float mode. */
    public boolean enableFloatWindow = true;

    public static SuperPlayerGlobalConfig getInstance() {
        return INSTANCE;
    }
}
