/*
 * Shows a consent dialog and the user agreement and privacy pages behind it. Either entry point
 * builds a MaterialDialog from a layout, keeps it in a field and clears that field when the user
 * taps one of its buttons. The consent dialog's HTML text has its links replaced by spans that
 * open the page dialog, choosing the agreement page or the privacy page from the link's URL. Pages
 * are local asset HTML files whose names get a suffix from the device locale. Both dialogs can
 * only be closed with their buttons, not by back or outside taps.
 */
package com.lt.plugin.agreement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lt.plugin.Callback;
import com.lt.plugin.DialogPlugin;
import com.lt.plugin.HostContext;
import com.lt.plugin.PluginCallback;

import java.util.Locale;

import org.json.JSONObject;

public class Agreement implements DialogPlugin {
    /**
     * Holds the consent dialog from build until the user taps agree or refuse, then reset to null.
     */
    private MaterialDialog agreementDialog;
    /**
     * Holds the page dialog from build until its done button is tapped, then reset to null; the
     * show listener reads its window through this field.
     */
    private MaterialDialog webDialog;

    /**
     * Bridge entry point that opens the agreement page; params and callback are not used.
     */
    public void userAgreement(JSONObject params, HostContext context, PluginCallback callback) {
        showWebDialog(context, true);
    }

    public void userPrivacy(JSONObject params, HostContext context, PluginCallback callback) {
        showWebDialog(context, false);
    }

    /**
     * Bridge entry point that passes a null callback, so tapping refuse ends the process instead
     * of reporting a result.
     */
    public void agreement(JSONObject params, HostContext context, PluginCallback callback) {
        showAgreement(context, null);
    }

    /**
     * Builds and shows the consent dialog with the app name placed twice into the text template;
     * with a callback it reports true only for the agree button, false for refuse.
     */
    @Override
    public void showAgreement(final Context context, final Callback<Boolean> callback) {
        final View dialog = View.inflate(context, R.layout.plugin_ag, null);
        final TextView content = dialog.findViewById(R.id.content);
        // LinkMovementMethod is what sends taps to the ClickableSpan objects set below; without it
        // the links are inert.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        String appName = context.getString(R.string.app_name);
        String msg = context.getString(R.string.plugin_ag_content, appName, appName);
        // Flag 0 is the legacy HTML mode, which keeps the same parsing as the older
        // single-argument call.
        if (Build.VERSION.SDK_INT >= 24) {
            content.setText(Html.fromHtml(msg, 0));
        } else {
            content.setText(Html.fromHtml(msg));
        }
        CharSequence text = content.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Removes every span, including bold or colour styles from the HTML, so only the click
            // spans added below remain.
            style.clearSpans();
            for (final URLSpan span : urls) {
                style.setSpan(new AgreementLinkSpan(new AgreementLinkSpan.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(View v) {
                        boolean isAgreement = "agreement://".equals(span.getURL());
                        showWebDialog(context, isAgreement);
                    }
                }), sp.getSpanStart(span), sp.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Replaces the text so the views render the new spans at the same start and end
            // offsets as the parsed links.
            content.setText(style);
        }

        agreementDialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .customView(dialog, true)
                .build();
        // The listener captures this dialog instance, so it dismisses the one it belongs to even
        // if the field has since been replaced.
        final MaterialDialog shown = agreementDialog;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
                agreementDialog = null;
                if (callback != null) {
                    callback.onResult(v.getId() == R.id.agree);
                } else {
                    // With no callback only refuse has an effect beyond closing; agree just
                    // dismisses the dialog.
                    if (v.getId() == R.id.refuse) {
                        System.exit(0);
                    }
                }
            }
        };
        dialog.findViewById(R.id.refuse).setOnClickListener(click);
        dialog.findViewById(R.id.agree).setOnClickListener(click);
        agreementDialog.show();
    }

    private void showWebDialog(Context context, boolean agreement) {
        View dialog = View.inflate(context, R.layout.plugin_ag_content, null);
        WebView web = dialog.findViewById(R.id.web);
        String language = getLanguageSuffix(context);
        String url = "file:///android_asset/";
        if (agreement) {
            url += "agreement";
        } else {
            url += "privacy";
        }
        url += language + ".html";
        web.loadUrl(url);
        webDialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .customView(dialog, false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Window sizing runs on show because the window attributes only take
                        // effect once the dialog window exists.
                        Window window = webDialog.getWindow();
                        if (window == null) {
                            return;
                        }
                        window.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams params = window.getAttributes();
                        WindowManager windowManager = window.getWindowManager();
                        if (windowManager != null) {
                            Display display = windowManager.getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            // Height is 85 percent of the display, truncated; a display 2000
                            // pixels tall gives 1700. A zero height leaves the default height.
                            if (size.y > 0)
                                params.height = (int) (size.y * 0.85D);
                        }
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        window.setAttributes(params);
                    }
                })
                .build();
        final MaterialDialog shown = webDialog;
        dialog.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
                // Clears the field so a later call starts from a fresh dialog.
                webDialog = null;
            }
        });
        webDialog.show();
    }

    // Asset pages are localized by suffix: "-zh" for mainland China, "-zh-tw" for other Chinese locales
    private String getLanguageSuffix(Context context) {
        // A missing locale or empty language code yields no suffix, so the default page is used.
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            return "";
        }
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        // A Chinese language without country, such as plain "zh", also gets "-zh-tw", since only
        // the exact country "CN" maps to "-zh".
        if (language.startsWith("zh")) {
            return "CN".equals(locale.getCountry()) ? "-zh" : "-zh-tw";
        }
        return "";
    }

    /**
     * Click span that forwards the tap to a listener, used so each parsed link can open the
     * matching page instead of following its URL.
     */
    private static class AgreementLinkSpan extends ClickableSpan {
        public interface OnLinkClickListener {
            void onLinkClick(View v);
        }

        private OnLinkClickListener listener;

        public AgreementLinkSpan(OnLinkClickListener listener) {
            this.listener = listener;
        }

        /**
         * Called by LinkMovementMethod on a tap inside the span; a null listener makes the tap do
         * nothing.
         */
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onLinkClick(widget);
            }
        }
    }
}
