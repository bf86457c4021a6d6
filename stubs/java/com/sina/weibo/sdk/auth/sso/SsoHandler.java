package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Weibo SDK's single sign-on (a sign-in service, not rebuilt). authorize starts
 * the Weibo app's login for a result; authorizeCallBack reads that result: cancelled, a token
 * ("access_token", "uid", "refresh_token", "expires_in", "phone_num") or an error ("error_code", "error").
 */
public class SsoHandler {
    public static final String ACTION_AUTHORIZE = "com.sina.weibo.sdk.action.AUTHORIZE";
    public static final int REQUEST_CODE = 0x5742;
    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        // This stub reports a failure when the Weibo app is missing, while the Weibo SDK's
        // authorize falls back to a login web page instead.
        if (!WbSdk.isWbInstall(activity)) {
            listener.onFailure(new WbConnectErrorMessage("-1", "Weibo app not installed"));
            return;
        }
        AuthInfo info = WbSdk.getAuthInfo();
        Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(WbSdk.WEIBO_PACKAGE)
                .putExtra("appKey", info.appKey)
                .putExtra("redirectUri", info.redirectUrl)
                .putExtra("scope", info.scope);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.cancel();
        } else if (data.hasExtra("access_token")) {
            listener.onSuccess(new Oauth2AccessToken(data.getExtras()));
        } else {
            listener.onFailure(new WbConnectErrorMessage(data.getStringExtra("error_code"), data.getStringExtra("error")));
        }
    }
}
