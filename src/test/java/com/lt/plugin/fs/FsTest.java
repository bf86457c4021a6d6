/*
 * Tests each Fs method by calling it through reflection as the host would, on a fresh Page whose
 * files folder is where the relative paths resolve. Results are read from Replies: code 0 for
 * success and 1 for a refusal, with the text of the last reply. Most calls answer before invoke
 * returns. download answers over time, so it is awaited and fed by a local HTTP server. Page
 * records Uri grants, so open can be checked against a registered viewer package.
 */
package com.lt.plugin.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.lt.plugin.HostContext;
import com.lt.plugin.Replies;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FsTest {
    /** The host page, recording the Uri grants it makes. */
    public static class Page extends HostContext {
        /**
         * Entries read "<package> <uri>", one per grant, in call order.
         */
        final List<String> grants = new ArrayList<>();

        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            grants.add(toPackage + " " + uri);
        }
    }

    private Page host;
    private final Fs fs = new Fs();

    @Before
    public void openPage() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache"); // each test has its own files folder
        // setAccessible is needed because the field is private; the map is static (read with a
        // null target), so without clearing, an earlier test's entries would be reused.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        host = Robolectric.buildActivity(Page.class).setup().get();
    }

    /**
     * Unlike VideoTxTest's call, this does not idle the looper, so it sees only replies sent
     * before invoke returns unless the caller awaits.
     */
    private Replies call(String method, String json) throws Exception {
        Replies replies = new Replies();
        Fs.class.getMethod(method, JSONObject.class, HostContext.class, com.lt.plugin.PluginCallback.class)
                .invoke(fs, new JSONObject(json), host, replies);
        return replies;
    }

    private String write(String path, String text) throws Exception {
        // The JSON uses single quotes, which org.json accepts; a path or text holding a quote
        // would break it. Asserts success, then returns the path so calls can be chained.
        assertEquals(0, call("writeText", "{s:'" + path + "',a:'" + text + "'}").code());
        return path;
    }

    private void zip(String path, String... names) throws Exception {
        // Written straight into the files folder with java.util.zip; each entry's bytes are its
        // own name, so "z/a.txt" later reads back as "z/a.txt\n".
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(host.getFilesDir(), path)))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
    }

    @Test
    public void existTellsWrittenFileFromMissingOne() throws Exception {
        // 1 before the file exists and 0 after; writeText also makes the missing notes folder.
        assertEquals(1, call("exist", "{\"s\":\"notes/a.txt\"}").code());
        assertEquals(0, call("writeText", "{\"s\":\"notes/a.txt\",\"a\":\"hi\"}").code());
        assertEquals(0, call("exist", "{\"s\":\"notes/a.txt\"}").code());
    }

    @Test
    public void mkdirMakesFoldersOnce() throws Exception {
        assertEquals(0, call("mkdir", "{s:'d/e'}").code());
        assertTrue(new File(host.getFilesDir(), "d/e").isDirectory());
        // A second mkdir of an existing folder answers 1.
        assertEquals(1, call("mkdir", "{s:'d/e'}").code());
    }

    @Test
    public void listGivesSortedPathsAndEmptyForMissing() throws Exception {
        write("l/b.txt", "");
        write("l/a.txt", "");
        call("mkdir", "{s:'l/c'}");
        // Paths relative to the files folder, sorted by name whatever the creation order, with the
        // folder l/c listed too.
        assertEquals(new JSONArray(List.of("l/a.txt", "l/b.txt", "l/c")).toString(), call("list", "{s:'l'}").last());
        // A missing folder lists as an empty array rather than an error.
        assertEquals("[]", call("list", "{s:'none'}").last());
    }

    @Test
    public void sizeCountsBytesOfFilesOnly() throws Exception {
        assertEquals("5", call("size", "{s:'" + write("s.txt", "12345") + "'}").last());
        // A missing path gives "0", not an error.
        assertEquals("0", call("size", "{s:'none'}").last());
    }

    @Test
    public void digestsGiveHex() throws Exception {
        // A file named "abc" holding the three bytes a, b, c; each digest reply is lowercase hex
        // of those bytes.
        write("abc", "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", call("md5", "{s:abc}").last());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", call("sha1", "{s:abc}").last());
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", call("sha256", "{s:abc}").last());
    }

    @Test
    public void deleteRemovesFolderWithContents() throws Exception {
        write("x/y/z.txt", "z");
        // x holds a nested folder and a file, and one call removes the whole tree.
        assertEquals(0, call("delete", "{s:x}").code());
        assertFalse(new File(host.getFilesDir(), "x").exists());
    }

    @Test
    public void copyMakesParentsAndRefusesExistingDestination() throws Exception {
        write("a.txt", "data");
        assertEquals(0, call("copy", "{s:'a.txt',d:'p/q/b.txt'}").code());
        // readText ends every line with "\n", so "data" comes back as "data\n".
        assertEquals("data\n", call("readText", "{s:'p/q/b.txt'}").last());
        Replies again = call("copy", "{s:'a.txt',d:'p/q/b.txt'}");
        assertEquals(1, again.code());
        // The existing copy is left in place and the reply text is exactly this message.
        assertEquals("destination file is exist", again.last());
    }

    @Test
    public void textIsWrittenAppendedAndRead() throws Exception {
        // The Java escapes leave "\r\n" in the JSON, so the file holds "one" and a CRLF; readText
        // turns each line end into "\n", giving "one\ntwo\n".
        write("t.txt", "one\\r\\n");
        assertEquals(0, call("appendText", "{s:'t.txt',a:two}").code());
        assertEquals("one\ntwo\n", call("readText", "{s:'t.txt'}").last());
    }

    @Test
    public void binaryIsWrittenAppendedAndReadAsBase64EvenEmpty() throws Exception {
        assertEquals(0, call("writeBinary", "{s:b,a:'AAE='}").code());
        assertEquals(0, call("appendBinary", "{s:b,a:'/w=='}").code());
        // The two writes come back joined in one base-64 string, followed by a newline.
        assertEquals("AAH/\n", call("readBinary", "{s:b}").last());
        call("writeBinary", "{s:b,a:''}");
        Replies empty = call("readBinary", "{s:b}");
        assertEquals(0, empty.code());
        // An empty file reads as success with empty text and no newline.
        assertEquals("", empty.last());
    }

    @Test
    public void toUriAndToAbsoluteNameTheFileInAppStorage() throws Exception {
        String path = host.getFilesDir().getCanonicalPath() + "/u.txt";
        // toUri gives a file URI of the canonical path of the file in the files folder.
        assertEquals("file://" + path, call("toUri", "{s:'u.txt'}").last());
        // An absolute path already inside the files folder comes back unchanged.
        assertEquals(path, call("toAbsolute", "{s:'" + path + "'}").last());
    }

    @Test
    public void shareStartsChooserWithContentUri() throws Exception {
        assertEquals(0, call("share", "{s:'" + write("sh.txt", "s") + "'}").code());
        // The chooser wraps the real send intent under EXTRA_INTENT; the file travels in it as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // A content Uri through the FileProvider authority, with the files root mapped to
        // "files/", not a file Uri.
        assertEquals("content://com.lt.plugin.fileprovider/files/sh.txt", uri.toString());
    }

    @Test
    public void openViewsContentUriGrantedToViewer() throws Exception {
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
        // The viewer activity and its VIEW filter for text/plain are registered, so the intent
        // resolves to a package for open to grant the Uri to.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        assertEquals(0, call("open", "{s:'" + write("o.txt", "o") + "'}").code());
        Intent view = shadowOf(host).getNextStartedActivity();
        String uri = "content://com.lt.plugin.fileprovider/files/o.txt";
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData().toString());
        // Exactly one grant, to the resolved viewer's package.
        assertEquals(List.of("org.viewer " + uri), host.grants);
    }

    @Test
    public void downloadReportsProgressThenEnd() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f", exchange -> {
            exchange.sendResponseHeaders(200, 30000);
            exchange.getResponseBody().write(new byte[30000]);
            exchange.close();
        });
        server.createContext("/bad", exchange -> { // the body ends short of its length
            exchange.sendResponseHeaders(200, 100);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // await pumps the looper until the callback is closed, since the progress replies come
            // later.
            Replies ok = call("download", "{url:'" + url + "/f',path:'dl/f'}").await();

            // The closing reply carries a 1 in a for a finished download, and the reply before it
            // reports all 30000 bytes in d.
            assertEquals(1, new JSONObject(ok.last()).getInt("a"));
            assertEquals(30000, new JSONObject(ok.data.get(ok.data.size() - 2)).getInt("d"));
            // Every reply but the last keeps the callback open.
            assertTrue(ok.keeps.subList(0, ok.keeps.size() - 1).stream().allMatch(k -> k));
            assertEquals(30000, new File(host.getFilesDir(), "dl/f").length());
            Replies bad = call("download", "{url:'" + url + "/bad',path:'dl/g'}").await();
            // A body that ends short of its declared length ends with a 2 instead.
            assertEquals(2, new JSONObject(bad.last()).getInt("a"));
        } finally {
            // Stopped in finally, so the server does not outlive a failing assertion.
            server.stop(0);
        }
    }

    @Test
    public void unzipMakesFoldersAndFilesButRefusesClimbingEntry() throws Exception {
        // The trailing slash makes "z/" a folder entry.
        zip("in.zip", "z/", "z/a.txt");
        assertEquals(0, call("unzip", "{s:'in.zip',d:out}").code());
        assertTrue(new File(host.getFilesDir(), "out/z").isDirectory());
        assertEquals("z/a.txt\n", call("readText", "{s:'out/z/a.txt'}").last());
        zip("bad.zip", "../evil");
        Replies bad = call("unzip", "{s:'bad.zip',d:out}");
        assertEquals(1, bad.code());
        assertEquals("invalid zip entry: ../evil", bad.last());
        // The refused entry writes nothing outside out.
        assertFalse(new File(host.getFilesDir(), "evil").exists());
        for (File fd : new File("/proc/self/fd").listFiles()) { // neither zip is left open
            // Each descriptor link is resolved to its target; one ending in .zip would mean an
            // archive stream stayed open.
            assertFalse(fd.getCanonicalPath().endsWith(".zip"));
        }
    }

    @Test
    public void unresolvablePathsAreRefused() throws Exception {
        // The expected text comes from the plugin_fs_e_path string resource, so the test follows
        // that resource.
        String error = host.getString(R.string.plugin_fs_e_path);
        for (String method : new String[] {"exist", "writeText", "readBinary", "share"}) {
            // '../x' climbs out of the files folder; each method must reply exactly once, with
            // code 1.
            Replies replies = call(method, "{s:'../x'}");
            assertEquals(List.of(1), replies.codes);
            assertEquals(error, replies.last());
        }
        // list reports the same error inside a JSON object's msg field, here for an empty path.
        assertEquals(error, new JSONObject(call("list", "{s:''}").last()).getString("msg"));
        write("c", "c");
        // An absolute destination outside app storage is refused even though the source exists.
        assertEquals(error, call("copy", "{s:c,d:'/etc/x'}").last());
    }

    @Test
    public void missingSourcesAreRefused() throws Exception {
        for (String method : new String[] {"copy", "readText", "readBinary", "md5", "share", "open", "unzip"}) {
            // d is passed for the methods that take a destination; the method name is the
            // assertion message, so a failure shows which method broke.
            Replies replies = call(method, "{s:none,d:other}");
            assertEquals(method, 1, replies.code());
            assertTrue(method, replies.last().contains("not exist"));
        }
    }

    @Test
    public void invalidBase64RepliesError() throws Exception {
        for (String method : new String[] {"writeBinary", "appendBinary"}) {
            // A single character is not valid base-64; both methods reply 1 with the same text.
            Replies replies = call(method, "{s:b,a:'A'}");
            assertEquals(1, replies.code());
            assertEquals("bad base-64", replies.last());
        }
    }
}
