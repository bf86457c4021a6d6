/*
 * Tests the Agreement plug-in on a Robolectric HostContext. The consent dialog may be closed only
 * by Agree or Refuse, and its answer goes to a callback. The two links in its text open bottom
 * sheets with a local page. userAgreement and userPrivacy open a page that follows the locale. The
 * helpers idle the main looper before taking the latest dialog, so any posted work that shows a
 * dialog has run.
 */
package com.lt.plugin.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lt.plugin.HostContext;
import com.lt.plugin.Replies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    private final Agreement agreement = new Agreement();
    /**
     * Each answer of showAgreement, in order: true for Agree, false for Refuse.
     */
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Not final: pagesFollowTheLocale replaces it after changing qualifiers.
     */
    private HostContext host = Robolectric.buildActivity(HostContext.class).setup().get();

    private Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog consent() {
        // results::add is the callback, so every answer lands in results.
        agreement.showAgreement(host, results::add);
        return shown();
    }

    /** Checks the bottom sheet's size, reads its page, then closes it with Done. */
    private String page() throws Exception {
        Dialog sheet = shown();
        WindowManager.LayoutParams params = sheet.getWindow().getAttributes();
        Point size = new Point();
        sheet.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        // The sheet is 85% of the display height, cut to an int: a 1000-pixel display gives 850.
        assertEquals((int) (size.y * 0.85), params.height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        String url = shadowOf((WebView) sheet.findViewById(R.id.web)).getLastLoadedUrl();
        // The asset prefix is stripped to get the asset path; opening fails the test if the page
        // file is absent.
        host.getAssets().open(url.replace("file:///android_asset/", "")).close();
        sheet.findViewById(R.id.done).performClick();
        assertFalse(sheet.isShowing());
        return url;
    }

    @Test
    public void consentClosesOnlyByAgreeOrRefuse() {
        Dialog dialog = consent();
        assertEquals("Welcome to Plugin Host. Please read the User Agreement and the Privacy Policy."
                        + " Tap Agree to accept them and go on using Plugin Host.",
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.onBackPressed();
        // A touch far outside the window must not dismiss it either; the idle lets any posted
        // dismissal run before the check.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -500, -500, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        dialog = consent();
        dialog.findViewById(R.id.refuse).performClick();
        assertFalse(dialog.isShowing());
        dialog = consent();
        Dialog second = consent(); // each dialog's buttons close that dialog
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(second.isShowing());
        second.findViewById(R.id.refuse).performClick();
        assertFalse(second.isShowing());
        // Four answers: Agree, Refuse, then Agree on the first of the two open dialogs and Refuse
        // on the second.
        assertEquals(Arrays.asList(true, false, true, false), results);
    }

    @Test
    public void consentLinksOpenTheirPages() throws Exception {
        TextView content = consent().findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links: the first opens the agreement page, the second the privacy page.
        assertEquals(2, links.length);
        links[0].onClick(content);
        assertEquals("file:///android_asset/agreement.html", page());
        links[1].onClick(content);
        assertEquals("file:///android_asset/privacy.html", page());
        // Opening a second sheet over the first leaves the first showing; Done on the top sheet
        // closes only that one.
        links[0].onClick(content);
        Dialog first = shown();
        links[1].onClick(content);
        assertEquals("file:///android_asset/privacy.html", page());
        assertTrue(first.isShowing());
        first.findViewById(R.id.done).performClick();
        assertFalse(first.isShowing());
    }

    @Test
    public void pagesFollowTheLocale() throws Exception {
        for (String[] locale : new String[][] {{"en-rUS", ""}, {"zh-rCN", "-zh"}, {"zh-rTW", "-zh-tw"}}) {
            // New qualifiers reach only activities made afterwards, so the host is rebuilt per
            // locale: en-rUS uses no suffix, zh-rCN "-zh", zh-rTW "-zh-tw".
            RuntimeEnvironment.setQualifiers(locale[0]);
            host = Robolectric.buildActivity(HostContext.class).setup().get();
            // The Replies are not checked; only the page the sheet loads is.
            agreement.userAgreement(new JSONObject(), host, new Replies());
            assertEquals("file:///android_asset/agreement" + locale[1] + ".html", page());
            agreement.userPrivacy(new JSONObject(), host, new Replies());
            assertEquals("file:///android_asset/privacy" + locale[1] + ".html", page());
        }
    }
}
