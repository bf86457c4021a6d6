/*
 * Tests VideoTx on an xhdpi HostContext, where density 2 doubles the sizes the page gives. Players
 * added with addPlayer sit over the page under a view id and are driven by play and removePlayer.
 * play without a player id, and playList, start PlayerSingleActivity and PlayerListActivity, which
 * open builds from the intent the host started. Playback is checked through each player view's
 * private vodPlayer field, and player events are fed by calling onPlayEvent directly. The helpers
 * that act idle the main looper afterwards, so posted UI work has run before assertions.
 */
package com.lt.plugin.videotx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.plugin.HostContext;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.R;
import com.lt.plugin.Replies;
import com.lt.plugin.videotx.params.PlaylistParams;
import com.lt.plugin.videotx.params.VideoParams;
import com.tencent.liteav.demo.play.controller.TCControllerFullScreen;
import com.tencent.liteav.demo.play.controller.TCControllerWindow;
import com.tencent.rtmp.TXVodPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class VideoTxTest {
    /**
     * Three items: the second has no desc and none has a poster.
     */
    private static final String ITEMS = "'items':[{'url':'u0','title':'T0','desc':'D0'},{'url':'u1','title':'T1'},{'url':'u2','title':'T2'}]";
    private HostContext host;
    private final VideoTx video = new VideoTx();

    @Before
    public void openPage() {
        host = Robolectric.buildActivity(HostContext.class).setup().get();
    }

    private Replies call(String method, String json) throws Exception {
        Replies replies = new Replies();
        VideoTx.class.getMethod(method, JSONObject.class, HostContext.class, PluginCallback.class)
                .invoke(video, new JSONObject(json.replace('\'', '"')), host, replies);
        // Idles so anything the call posted to the main looper has run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
        return replies;
    }

    static TXVodPlayer vod(View player) {
        // Reads the private vodPlayer field by reflection; the view must have a field of that
        // name.
        return ReflectionHelpers.getField(player, "vodPlayer");
    }

    /** Clicks the player's control with that text, first tapping the video to show hidden controls. */
    static void click(ViewGroup player, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views showing the text, ignoring case, and skips children
        // that are not visible, hence the tap when nothing is found.
        player.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            // The first child is the player's controller, as the full-screen test checks, and
            // tapping it shows its controls.
            player.getChildAt(0).performClick();
            player.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        // Throws if the text is still not found, which fails the test.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the plug-in and starts the activity it asked for, as Android would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(String method, String json) throws Exception {
        call(method, json);
        // The host only records the start; the activity is built here with that intent, as Android
        // would launch it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static YmPlayerView player(Activity activity) {
        return activity.findViewById(R.id.superPlayerView);
    }

    private static boolean immersive(Activity activity) {
        // True when the decor view asks for SYSTEM_UI_FLAG_FULLSCREEN, which hides the status bar.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    private static View row(Activity list, int row) {
        // Child i of the RecyclerView is row i only while the list is unscrolled, as in these
        // three-item lists.
        return ((RecyclerView) list.findViewById(R.id.list)).getChildAt(row);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows' title colours: x for txvideo_title_on, . for txvideo_title_off. */
    private static String highlight(Activity list) {
        shadowOf(Looper.getMainLooper()).idle();
        String marks = "";
        for (int i = 0; i < 3; i++) {
            int colour = ((TextView) row(list, i).findViewById(R.id.title)).getCurrentTextColor();
            // For example ".x." means only the second row has the on colour; "?" marks a colour
            // that is neither.
            marks += colour == list.getColor(R.color.txvideo_title_on) ? "x" : colour == list.getColor(R.color.txvideo_title_off) ? "." : "?";
        }
        return marks;
    }

    private static void tap(Activity list, int row) {
        row(list, row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addPlayerPutsNumberedPlayerOverPage() throws Exception {
        // At xhdpi the dp values double: left 20 becomes x 40, top 10 becomes y 20 and width 150
        // becomes 300, while height -1 stays -1.
        Replies first = call("addPlayer", "{'top':10,'left':20,'width':150,'height':-1}");
        int id = Integer.parseInt(first.last());
        // The reply is the new player's view id as text; the next player gets the next number.
        assertEquals(id + 1 + "", call("addPlayer", "{}").last());
        // One reply, keeping the callback open.
        assertEquals(Arrays.asList(true), first.keeps);
        AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) ((BroadcastPlayerView) host.findViewById(id)).getLayoutParams();
        assertEquals(Arrays.asList(40, 20, 300, -1), Arrays.asList(at.x, at.y, at.width, at.height));
    }

    @Test
    public void playReachesOnlyItsPlayerAndReportsEvents() throws Exception {
        // 'e':true asks for events on this callback, after the first reply with the id.
        Replies events = call("addPlayer", "{'e':true}");
        int id = Integer.parseInt(events.last());
        // A second player shows that play reaches only the id it names.
        call("addPlayer", "{}");
        BroadcastPlayerView player = host.findViewById(id);
        call("play", "{'playerId':" + id + ",'title':'no source'}");
        // A play with no source is refused with a toast and leaves the player untouched.
        assertEquals("invalid params", ShadowToast.getTextOfLatestToast());
        assertNull(vod(player).getPlayUrl());
        call("play", "{'playerId':" + id + ",'url':'a.mp4'}");
        assertEquals("a.mp4", vod(player).getPlayUrl());
        assertNull(vod(host.findViewById(id + 1)).getPlayUrl());
        // Progress comes in whole seconds and only when the second changes: 1200 and 1900 ms both
        // give 1, so one is dropped, and 2100 gives 2; a duration of 60500 gives 60.
        for (int ms : new int[] {1200, 1900, 2100}) {
            Bundle progress = new Bundle();
            progress.putInt("EVT_PLAY_PROGRESS_MS", ms);
            progress.putInt("EVT_PLAY_DURATION_MS", 60500);
            player.onPlayEvent(vod(player), 2005, progress);
        }
        player.onPlayEvent(vod(player), 2006, null);
        List<String> seen = new ArrayList<>();
        // Skips the first reply, which is the player id.
        for (String data : events.data.subList(1, events.data.size())) {
            JSONObject event = new JSONObject(data), d = event.optJSONObject("d");
            seen.add(event.getInt("p") + ":" + event.getInt("e") + (d == null ? "" : " " + d.getInt("progress") + "/" + d.getInt("duration")));
        }
        // 10 and 11 come from play itself, before the fed events; a 2006 event gives 13.
        assertEquals(Arrays.asList(id + ":10", id + ":11", id + ":12 1/60", id + ":12 2/60", id + ":13"), seen);
        // No event closes the callback.
        assertFalse(events.keeps.contains(false));
    }

    @Test
    public void fullScreenButtonMovesPlayerIntoDialogAndBackReturnsIt() throws Exception {
        int id = Integer.parseInt(call("addPlayer", "{'width':100,'height':50}").last());
        BroadcastPlayerView player = host.findViewById(id);
        View page = (View) player.getParent();
        // Kept to check that the very same params object is restored.
        Object params = player.getLayoutParams();
        // Landscape is 0, portrait 1, unspecified -1.
        for (boolean keep : new boolean[] {false, true, true}) {
            call("play", "{'playerId':" + id + ",'url':'u','keepOrientation':" + keep + "}");
            click(player, "Full screen");
            DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("v_fullscreen");
            // Full screen moves the player view itself into the dialog tagged v_fullscreen.
            assertSame(dialog.getDialog().getWindow().getDecorView(), player.getRootView());
            assertEquals(keep ? -1 : 0, host.getRequestedOrientation());
            // The controller is swapped for TCControllerFullScreen only without keepOrientation.
            assertTrue(player.getChildAt(0) instanceof TCControllerFullScreen ^ keep);
            ((DialogInterface.OnKeyListener) dialog).onKey(dialog.getDialog(), KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Back is sent as a key release to the fragment's key listener, as the dialog would
            // send it; the idle lets the move back happen.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(page, player.getParent());
            assertSame(params, player.getLayoutParams());
            // Leaving full screen asks for portrait when the orientation was switched, and leaves
            // it unspecified otherwise.
            assertEquals(keep ? -1 : 1, host.getRequestedOrientation());
            assertTrue(player.getChildAt(0) instanceof TCControllerWindow);
            // Reset so the next round starts unspecified, not at the portrait this round left.
            host.setRequestedOrientation(-1);
        }
    }

    @Test
    public void removePlayerDestroysItsPlayer() throws Exception {
        int id = Integer.parseInt(call("addPlayer", "{}").last());
        View player = host.findViewById(id);
        String play = "{'playerId':" + id + ",'url':'u'}";
        call("play", play);
        // 0 is no player's id, so nothing is removed and playback continues.
        call("removePlayer", "{'p':0}");
        assertTrue(vod(player).isPlaying());
        call("removePlayer", "{'p':" + id + "}");
        // Removing detaches the view from the page and stops its player.
        assertNull(player.getParent());
        assertFalse(vod(player).isPlaying());
        call("play", play);
        // The removed id no longer reaches that view, whose URL stays cleared.
        assertNull(vod(player).getPlayUrl());
    }

    @Test
    public void paramsNameTheFirstProblemAndKeepOneSource() {
        // Pairs of JSON and the message expected for it; each message names the first rule broken.
        String[] cases = {"{}", "invalid params", "{'multiURLs':[]}", "multiURLs at least 1 item",
                "{'multiURLs':[null]}", "multiURLs[0] is null",
                "{'multiURLs':[{'url':'a','qualityName':'HD'},{'qualityName':'SD'}]}", "multiURLs[1].url is empty",
                "{'multiURLs':[{'url':'a'}]}", "multiURLs[0].qualityName is empty",
                "{'videoId':{'fileId':'f'}}", "appId required", "{'appId':1,'videoId':{}}", "videoId.fileId is empty"};
        for (int i = 0; i < cases.length; i += 2) {
            assertEquals(cases[i + 1], parse(cases[i]).errorMessage);
        }
        VideoParams url = parse("{'url':'a','multiURLs':[],'videoId':{}}");
        // With url given, multiURLs and videoId are dropped, even though an empty multiURLs alone
        // would be refused.
        assertTrue(url.valid && url.video.multiURLs == null && url.video.videoId == null);
        VideoParams multi = parse("{'multiURLs':[{'url':'a','qualityName':'HD'}],'playDefaultIndex':1,'videoId':{}}");
        // multiURLs wins over videoId, and playDefaultIndex 1 with one item is pulled back to 0.
        assertTrue(multi.valid && multi.video.playDefaultIndex == 0 && multi.video.videoId == null);
        assertEquals("no item to play", PlaylistParams.parse("{\"items\":[]}").errorMessage);
        assertEquals("item 0 is null", PlaylistParams.parse("{\"items\":[null]}").errorMessage);
        PlaylistParams list = PlaylistParams.parse("{\"items\":[{\"url\":\"a\"}],\"playDefaultIndex\":-1}");
        // A negative default index is pulled up to 0.
        assertTrue(list.valid && list.playlist.playDefaultIndex == 0);
    }

    private static VideoParams parse(String json) {
        return VideoParams.parse(json.replace('\'', '"'));
    }

    @Test
    public void playWithoutIdOpensFullScreenActivityThatClosesOnLeaving() throws Exception {
        // Without playerId, play opens a separate activity instead of using an added player.
        PlayerSingleActivity single = open("play", "{'url':'a.mp4'}");
        YmPlayerView player = player(single);
        // Play mode 2 with orientation 0, which the full-screen test's comment gives as landscape.
        assertEquals(2, player.getPlayMode());
        assertEquals(0, single.getRequestedOrientation());
        assertTrue(immersive(single));
        assertEquals("a.mp4", vod(player).getPlayUrl());
        // Back finishes the activity and clears the player's URL.
        click(player, "Back");
        assertTrue(single.isFinishing());
        assertNull(vod(player).getPlayUrl());
        PlayerSingleActivity kept = open("play", "{'url':'u','keepOrientation':true}");
        // keepOrientation gives play mode 1, yet the window is still immersive.
        assertEquals(1, player(kept).getPlayMode());
        assertTrue(immersive(kept));
        click(player(kept), "Back");
        assertTrue(kept.isFinishing());
    }

    @Test
    public void missingOrBadParamsShowMessageAndClose() throws Exception {
        // An intent without params: create alone already shows the toast and finishes.
        Activity missing = Robolectric.buildActivity(PlayerSingleActivity.class, new Intent(host, PlayerSingleActivity.class)).create().get();
        assertEquals("missing params", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
        assertTrue(open("play", "{'title':'none'}").isFinishing());
        assertEquals("invalid params", ShadowToast.getTextOfLatestToast());
        assertTrue(open("playList", "{'items':[{'url':'a'},{'title':'b'}]}").isFinishing());
        // The item's own message is prefixed with its index: item 1 has no url.
        assertEquals("item 1:invalid params", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playListShowsRowsAndPlaysTheDefaultOne() throws Exception {
        PlayerListActivity list = open("playList", "{'title':'Trips','playDefaultIndex':1," + ITEMS + "}");
        // The list title appears both in the action bar and in the list_title view.
        assertEquals("Trips", list.getSupportActionBar().getTitle());
        assertEquals("Trips", text(list.getWindow().getDecorView(), R.id.list_title));
        assertEquals("T0 D0", text(row(list, 0), R.id.title) + " " + text(row(list, 0), R.id.desc));
        // Row 1 has no desc, so its desc view is gone rather than empty.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.desc).getVisibility());
        ImageView poster = row(list, 2).findViewById(R.id.poster);
        // No poster is given, so the row shows the txvideo_poster drawable.
        assertEquals(R.drawable.txvideo_poster, shadowOf(poster.getDrawable()).getCreatedFromResId());
        // playDefaultIndex 1 highlights and plays the second row.
        assertEquals(".x.", highlight(list));
        assertEquals("u1", vod(player(list)).getPlayUrl());
    }

    @Test
    public void playlistTapsEndsAndBackFollowTheRules() throws Exception {
        PlayerListActivity list = open("playList", "{" + ITEMS + "}");
        YmPlayerView player = player(list);
        tap(list, 2);
        assertEquals("..x", highlight(list));
        // Tapping the playing row while it is paused does not start it again.
        vod(player).pause();
        tap(list, 2);
        assertFalse(vod(player).isPlaying());
        // A 2006 event on the last row without loop plays nothing new: the URL stays u2.
        player.onPlayEvent(vod(player), 2006, null);
        assertEquals("u2", vod(player).getPlayUrl());
        tap(list, 0);
        // After tapping row 0, its 2006 event moves on to row 1, and the highlight follows.
        player.onPlayEvent(vod(player), 2006, null);
        assertEquals("u1", vod(player).getPlayUrl());
        assertEquals(".x.", highlight(list));
        PlayerListActivity looped = open("playList", "{'loop':true,'playDefaultIndex':2," + ITEMS + "}");
        // With loop, the event on the last row wraps to the first.
        player(looped).onPlayEvent(vod(player(looped)), 2006, null);
        assertEquals("u0", vod(player(looped)).getPlayUrl());
        click(player(looped), "Full screen");
        assertEquals(2, player(looped).getPlayMode());
        // The first Back leaves full screen for mode 1 and keeps the activity; the second closes
        // it.
        looped.onBackPressed();
        assertEquals(1, player(looped).getPlayMode());
        assertFalse(looped.isFinishing());
        looped.onBackPressed();
        assertTrue(looped.isFinishing());
    }

    @Test
    public void keepOrientationBackRestoresDeclaredLayoutThenCloses() throws Exception {
        PlayerListActivity list = open("playList", "{'items':[{'url':'u','keepOrientation':true}]}");
        YmPlayerView player = player(list);
        // With keepOrientation, full screen stretches the player to the parent's bottom, drops the
        // ratio and hides the status bar.
        click(player, "Full screen");
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) player.getLayoutParams();
        assertTrue(params.dimensionRatio == null && params.bottomToBottom == ConstraintLayout.LayoutParams.PARENT_ID);
        assertTrue(immersive(list));
        // Back restores the declared 16:9 ratio and the normal window without closing.
        list.onBackPressed();
        assertEquals("16:9", ((ConstraintLayout.LayoutParams) player.getLayoutParams()).dimensionRatio);
        assertFalse(immersive(list));
        assertFalse(list.isFinishing());
        // A second press toggles back to the declared layout, so Back then closes.
        click(player, "Full screen");
        click(player, "Full screen");
        assertEquals("16:9", ((ConstraintLayout.LayoutParams) player.getLayoutParams()).dimensionRatio);
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }
}
