package com.lt.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** The page's side of a call in tests: records every reply. */
public class Replies implements PluginCallback {
    /**
     * The three lists stay index-aligned: reply i is codes[i], data[i] and keeps[i].
     */
    public final List<Integer> codes = new ArrayList<>();
    public final List<String> data = new ArrayList<>();
    public final List<Boolean> keeps = new ArrayList<>();

    @Override
    public void onReply(int code, String data, boolean keep) {
        codes.add(code);
        this.data.add(data);
        keeps.add(keep);
    }

    /**
     * Both read the latest reply and throw if none has arrived yet.
     */
    public int code() {
        return codes.get(codes.size() - 1);
    }

    public String last() {
        return data.get(data.size() - 1);
    }

    /** Idles the main looper until a reply that closes the callback comes, or ten seconds pass. */
    public Replies await() throws InterruptedException {
        // After ten seconds it returns anyway, so callers must check what actually arrived.
        for (long end = System.currentTimeMillis() + 10000; !keeps.contains(false) && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return this;
    }
}
