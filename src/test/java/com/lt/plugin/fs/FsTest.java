package com.lt.plugin.fs;

import static org.junit.Assert.assertEquals;

import com.lt.plugin.HostContext;
import com.lt.plugin.Replies;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FsTest {
    private HostContext host;
    private final Fs fs = new Fs();

    @Before
    public void openPage() {
        host = Robolectric.buildActivity(HostContext.class).setup().get();
    }

    private Replies call(String method, String json) throws Exception {
        Replies replies = new Replies();
        Fs.class.getMethod(method, JSONObject.class, HostContext.class, com.lt.plugin.PluginCallback.class)
                .invoke(fs, new JSONObject(json), host, replies);
        return replies;
    }

    @Test
    public void existTellsWrittenFileFromMissingOne() throws Exception {
        assertEquals(1, call("exist", "{\"s\":\"notes/a.txt\"}").code());
        assertEquals(0, call("writeText", "{\"s\":\"notes/a.txt\",\"a\":\"hi\"}").code());
        assertEquals(0, call("exist", "{\"s\":\"notes/a.txt\"}").code());
    }
}
