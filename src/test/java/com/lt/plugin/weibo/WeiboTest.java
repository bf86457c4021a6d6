/*
 * Tests the Weibo plug-in's page methods against a Robolectric host activity, with a local HTTP
 * server standing in for remote media. Each test may first register a fake Weibo package, then
 * calls a plug-in method by reflection through call(). play() idles the main looper and answers
 * the activity started for a result with a chosen result code and intent, keeping that intent in
 * got. Assertions then check the recorded Replies and the extras the Weibo app received. The
 * server, host and got are per test, and got is cleared on every call.
 */
package com.lt.plugin.weibo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.lt.plugin.HostContext;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.Replies;
import com.sina.weibo.sdk.WbSdk;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own Weibo object and
     * its own state.
     */
    private final Weibo weibo = new Weibo();
    private HostContext host;
    private HttpServer server;
    /**
     * Base address ending in a slash; tests append a file name, and names starting with "ok"
     * succeed while others such as "gone.png" get a 404.
     */
    private String url;
    /**
     * Encoded 3x2 image that the server returns for every "/ok" path, even ".mp4" ones, so video
     * tests compare file bytes with these bytes rather than play a video.
     */
    private byte[] png;
    /** What the Weibo app was started with. */
    private Intent got;

    @Before
    public void openPage() throws Exception {
        // setup() runs the activity through create, start and resume, so it can start activities
        // for results and show dialogs.
        host = Robolectric.buildActivity(HostContext.class).setup().get();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // Paths starting with "/ok" get the image, any other a 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean ok = exchange.getRequestURI().getPath().startsWith("/ok");
            // A length of -1 tells HttpServer there is no response body, so the 404 writes an
            // empty array.
            exchange.sendResponseHeaders(ok ? 200 : 404, ok ? png.length : -1);
            exchange.getResponseBody().write(ok ? png : new byte[0]);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // Frees the port after every test so servers from earlier tests do not stay open.
        server.stop(0);
    }

    /**
     * Registers a package under WbSdk.WEIBO_PACKAGE with the shadow package manager; without it
     * the plug-in reports Weibo as missing, as shareWithoutWeiboAppRepliesNoWeibo expects.
     */
    private void installWeibo() {
        PackageInfo weiboApp = new PackageInfo();
        weiboApp.packageName = WbSdk.WEIBO_PACKAGE;
        shadowOf(host.getPackageManager()).installPackage(weiboApp);
    }

    /**
     * got is reset first so that a test asserting null got sees that this call started no
     * activity.
     */
    private Replies call(String method, String json) throws Exception {
        Replies replies = new Replies();
        got = null;
        // The method is looked up by name with the (JSONObject, HostContext, PluginCallback)
        // signature. org.json accepts the tests' single quotes and unquoted keys.
        Weibo.class.getMethod(method, JSONObject.class, HostContext.class, PluginCallback.class)
                .invoke(weibo, new JSONObject(json), host, replies);
        return replies;
    }

    /** Idles until the page gets a reply; the Weibo app, when started, answers with resultCode and result. */
    private Replies play(Replies replies, int resultCode, Intent result) throws Exception {
        // Loops for up to 10 seconds of wall time until a reply code is recorded. The 10 ms sleep
        // gives the download thread time to finish and post its result to the main looper, which
        // the next idle() then runs.
        for (long end = System.currentTimeMillis() + 10000; replies.codes.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Every activity started for a result is answered as soon as it is seen, after
            // checking that the intent is aimed at the Weibo package.
            ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
            if (next != null) {
                got = next.intent;
                assertEquals(WbSdk.WEIBO_PACKAGE, got.getPackage());
                shadowOf(host).receiveResult(got, resultCode, result);
            }
        }
        return replies;
    }

    private Replies share(String json, int errcode) throws Exception {
        // The answer is always RESULT_OK with an "errcode" extra. In these tests 0 gives a null
        // reply, 1 gives "Share cancelled" and 7 gives "Share failed".
        return play(call("share", json), Activity.RESULT_OK, new Intent().putExtra("errcode", errcode));
    }

    private byte[] read(Uri uri) throws Exception {
        // Downloads land in file: URIs, so the URI path is read straight from disk.
        return Files.readAllBytes(new File(uri.getPath()).toPath());
    }

    @Test
    public void installedOnlyWithWeiboApp() throws Exception {
        assertEquals("false", call("installed", "{}").last());
        installWeibo();
        assertEquals("true", call("installed", "{}").last());
    }

    @Test
    public void loginResolvesToken() throws Exception {
        installWeibo();
        long now = System.currentTimeMillis();
        Replies replies = play(call("login", "{}"), Activity.RESULT_OK, new Intent().putExtra("access_token", "tk")
                .putExtra("uid", "42").putExtra("refresh_token", "rt").putExtra("expires_in", "60").putExtra("phone_num", "139"));
        assertEquals("1234567890", got.getStringExtra("appKey"));
        assertEquals(0, replies.code());
        JSONObject token = new JSONObject(replies.last());
        assertEquals("42 tk rt 139", token.getString("uid") + " " + token.getString("token") + " "
                + token.getString("refreshToken") + " " + token.getString("phoneNum"));
        // expiresTime is now plus expires_in seconds, with 60 giving now + 60000 ms. The 5000 ms
        // tolerance covers the time play() took.
        assertEquals(now + 60000, token.getLong("expiresTime"), 5000);
    }

    @Test
    public void loginCancelAndFailureRejectWithCode1() throws Exception {
        installWeibo();
        Replies replies = play(call("login", "{}"), Activity.RESULT_CANCELED, null);
        // A cancelled result rejects with code 1. An error_code and error pair is joined as "Login
        // failed: 21327 expired".
        assertEquals("1 Login cancelled", replies.code() + " " + replies.last());
        replies = play(call("login", "{}"), Activity.RESULT_OK, new Intent().putExtra("error_code", "21327").putExtra("error", "expired"));
        assertEquals("1 Login failed: 21327 expired", replies.code() + " " + replies.last());
    }

    @Test
    public void shareText() throws Exception {
        installWeibo();
        assertNull(share("{text:'hi'}", 0).last());
        assertEquals("hi", got.getStringExtra("text"));
    }

    @Test
    public void shareImageDownloadsUnderProgressDialog() throws Exception {
        installWeibo();
        // call() is used without play() so the dialog can be checked while the download is still
        // pending; it must be dismissed once the share finishes.
        Replies replies = call("share", "{text:'look',i:{imageUrl:'" + url + "ok.png'}}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(play(replies, Activity.RESULT_OK, new Intent().putExtra("errcode", 0)).last());
        assertFalse(dialog.isShowing());
        Bitmap image = got.getParcelableExtra("image");
        // The image is passed decoded as a Bitmap extra and keeps the served 3x2 size.
        assertEquals("look 3x2", got.getStringExtra("text") + " " + image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void shareVideoDownloadsToNewVideoUri() throws Exception {
        installWeibo();
        assertNull(share("{v:{videoUrl:'" + url + "ok.mp4'}}", 0).last());
        Uri video = got.getParcelableExtra("video");
        assertTrue(video.getPath().endsWith(".mp4"));
        assertArrayEquals(png, read(video));
    }

    @Test
    public void shareWebpageWithThumbnailOrWithoutWhenItFails() throws Exception {
        installWeibo();
        assertNull(share("{w:{title:'T',desc:'D',link:'https://example.com/p',imgUrl:'" + url + "ok.png'}}", 0).last());
        Bitmap thumb = got.getParcelableExtra("thumb");
        // The 3x2 thumbnail arrives scaled to 128x128. The second share shows that a failed
        // thumbnail download still shares the page, just without a "thumb" extra.
        assertEquals("T D https://example.com/p 128x128", got.getStringExtra("title") + " " + got.getStringExtra("description")
                + " " + got.getStringExtra("actionUrl") + " " + thumb.getWidth() + "x" + thumb.getHeight());
        assertNull(share("{w:{title:'T',imgUrl:'" + url + "gone.png'}}", 0).last());
        assertEquals("T", got.getStringExtra("title"));
        assertNull(got.getParcelableExtra("thumb"));
    }

    @Test
    public void shareImagesDropsFailedDownloads() throws Exception {
        installWeibo();
        // One 404 among three URLs leaves two images, kept in order. When every download fails,
        // the reply is "no image download" and no activity is started.
        assertNull(share("{j:{images:['" + url + "ok1.png','" + url + "gone.png','" + url + "ok2.png']}}", 0).last());
        List<Uri> images = got.getParcelableArrayListExtra("images");
        assertEquals(2, images.size());
        assertArrayEquals(png, read(images.get(0)));
        assertArrayEquals(png, read(images.get(1)));
        assertEquals("no image download", share("{j:{images:['" + url + "gone.png']}}", 0).last());
        assertNull(got);
    }

    @Test
    public void shareStoryImageElseVideo() throws Exception {
        installWeibo();
        // When both are given, the story shares the image and no video.
        assertNull(share("{s:{imageUrl:'" + url + "ok.png',videoUrl:'" + url + "ok.mp4'}}", 0).last());
        assertArrayEquals(png, read(got.getParcelableExtra("storyImage")));
        assertNull(got.getParcelableExtra("storyVideo"));
        assertNull(share("{s:{videoUrl:'" + url + "ok.mp4'}}", 0).last());
        assertArrayEquals(png, read(got.getParcelableExtra("storyVideo")));
        assertNull(got.getParcelableExtra("storyImage"));
    }

    @Test
    public void shareWithoutWeiboAppRepliesNoWeibo() throws Exception {
        assertEquals("Weibo is not installed", share("{text:'hi'}", 0).last());
        assertNull(got);
    }

    @Test
    public void failedDownloadRepliesReasonOrDownloadFailed() throws Exception {
        installWeibo();
        // Image and video downloads reply with the download's own reason, "HTTP 404", and the
        // progress dialog is closed. A failed story download replies with the generic "Download
        // failed".
        assertEquals("HTTP 404", share("{i:{imageUrl:'" + url + "gone.png'}}", 0).last());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("HTTP 404", share("{v:{videoUrl:'" + url + "gone.mp4'}}", 0).last());
        assertEquals("Download failed", share("{s:{imageUrl:'" + url + "gone.png'}}", 0).last());
        assertNull(got);
    }

    @Test
    public void shareCancelAndFailResults() throws Exception {
        installWeibo();
        Replies replies = share("{text:'hi'}", 1);
        assertEquals("Share cancelled", replies.last());
        // The finished share no longer listens for results.
        shadowOf(host).receiveResult(got, Activity.RESULT_OK, new Intent().putExtra("errcode", 0));
        assertEquals(1, replies.codes.size());
        assertEquals("Share failed", share("{text:'hi'}", 7).last());
    }
}
