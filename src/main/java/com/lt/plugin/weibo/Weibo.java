/*
 * Shares text, one image, a video, a web page, several images or a story to the Weibo app, and
 * runs Weibo single sign-on. The plugin entry points share, login and installed take JSON options
 * and a PluginCallback. share picks one kind of content by which option key is present, and the
 * matching method downloads any remote media behind a progress dialog. Every share path ends in
 * shareInternal, which lazily sets up the SDK through initSdk, installs a one-shot activity-result
 * listener on the host and then launches Weibo. Share callbacks get null on success and an error
 * string otherwise.
 */
package com.lt.plugin.weibo;

import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.p_weibo_appkey;
import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.p_weibo_redirect;
import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.p_weibo_scope;
import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.plugin_weibo_down;
import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.plugin_weibo_down_fail;
import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.plugin_weibo_no_appkey;
import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.plugin_weibo_no_redirect;
import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.plugin_weibo_no_weibo;
import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.plugin_weibo_share_cancel;
import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.plugin_weibo_share_fail;
import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.plugin_weibo_sso_cancel;
import static com.lt.plugin.weibo.WeiboResources.WeiboStrings.plugin_weibo_sso_fail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lt.plugin.Callback;
import com.lt.plugin.ErrorInfo;
import com.lt.plugin.FileUtil;
import com.lt.plugin.HostContext;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.ShareModule;
import com.lt.plugin.ValueCallback;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.StoryMessage;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Weibo implements ShareModule {

    /**
     * Set only after WbSdk.install succeeds. A missing app key or redirect leaves it false, so the
     * next call reads the resources again.
     */
    private boolean initialized = false;

    /**
     * Reports an initSdk error through the callback without launching anything. Otherwise it
     * registers the result listener before starting the share, so the result that Weibo returns
     * through the host activity reaches shareHandler. The callback gets null on success, or the
     * localized cancel or failure string.
     */
    private void shareInternal(final HostContext context,
                               final String message,
                               final ImageObject imageObject,
                               final BaseMediaObject mediaObject,
                               final MultiImageObject multiImageObject,
                               final VideoSourceObject videoSourceObject,
                               final StoryMessage story,
                               final Callback<String> callback) {
        final String errorMessage = initSdk(context.getApplicationContext());
        if (!TextUtils.isEmpty(errorMessage)) {
            if (callback != null) {
                callback.onResult(errorMessage);
            }
            return;
        }

        final WbShareHandler shareHandler = new WbShareHandler(context);
        shareHandler.registerApp();

        // requestCode and resultCode are ignored; only data goes to the SDK. Each outcome clears
        // the listener, so later activity results in the host no longer reach this handler.
        context.setResultListener(new HostContext.ActivityResultListener() {
            @Override
            public void onActivityResult(final int requestCode,
                                         final int resultCode,
                                         final Intent data) {
                shareHandler.doResultIntent(data, new WbShareCallback() {
                    @Override
                    public void onWbShareSuccess() {
                        context.setResultListener((HostContext.ActivityResultListener) null);
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onWbShareCancel() {
                        context.setResultListener((HostContext.ActivityResultListener) null);
                        if (callback != null) {
                            callback.onResult(context.getString(plugin_weibo_share_cancel));
                        }
                    }

                    @Override
                    public void onWbShareFail() {
                        context.setResultListener((HostContext.ActivityResultListener) null);
                        if (callback != null) {
                            callback.onResult(context.getString(plugin_weibo_share_fail));
                        }
                    }
                });
            }
        });

        // A story takes precedence: when one is given, message and every other object are ignored.
        if (story != null) {
            shareHandler.shareToStory(story);

        } else {
            final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
            // A null or empty message adds no text object, so a share can be media only.
            if (!TextUtils.isEmpty(message)) {
                final TextObject textObject = new TextObject();
                textObject.text = message;
                weiboMessage.textObject = textObject;
            }
            // Only the objects that were passed are attached; each caller passes at most one
            // besides the text.
            if (imageObject != null) {
                weiboMessage.imageObject = imageObject;
            }
            if (mediaObject != null) {
                weiboMessage.mediaObject = mediaObject;
            }
            if (multiImageObject != null) {
                weiboMessage.multiImageObject = multiImageObject;
            }
            if (videoSourceObject != null) {
                weiboMessage.videoSourceObject = videoSourceObject;
            }
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    /**
     * Used by every share method before any work. On failure the callback gets the localized "no
     * Weibo" string and the caller returns at once.
     */
    boolean checkInstalled(final HostContext context, final Callback<String> callback) {
        if (!this.isInstalled(context)) {
            if (callback != null) {
                callback.onResult(context.getString(plugin_weibo_no_weibo));
            }
            return false;
        }
        return true;
    }

    /**
     * Shares the message alone; an empty message still launches a share with no text object.
     */
    public void shareText(final HostContext context,
                          final String message,
                          final Callback<String> callback) {
        if (!this.checkInstalled(context, callback)) {
            return;
        }
        this.shareInternal(context,
                message,
                null,
                null,
                null,
                null,
                null,
                callback);
    }

    /**
     * Downloads imageUrl behind an indeterminate progress dialog. The dialog is dismissed before
     * the result is handled. A failed download reports the downloader's error text, or the
     * localized download-failed string when that text is empty.
     */
    public void shareImage(final HostContext context,
                           final String message,
                           final String imageUrl,
                           final Callback<String> callback) {
        if (!this.checkInstalled(context, callback)) {
            return;
        }
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(plugin_weibo_down)
                .progress(true, 0)
                .show();
        FileUtil.downloadImage(context, imageUrl, new ValueCallback<Bitmap, String>() {
            @Override
            public void onResult(final Bitmap result, final String error) {
                dialog.dismiss();
                // With no callback the result is dropped here, before the share step below.
                if (callback == null) {
                    return;
                }
                if (result != null) {
                    final ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(result);
                    shareInternal(context,
                            message,
                            imageObject,
                            null,
                            null,
                            null,
                            null,
                            callback);
                } else {
                    callback.onResult(TextUtils.isEmpty(error) ?
                            context.getString(plugin_weibo_down_fail) :
                            error);
                }
            }
        });
    }

    /**
     * An empty videoUrl is rejected before anything is downloaded. The file is written to a fresh
     * Uri from FileUtil.newVideoUri, and the Uri returned by the download becomes the video
     * object's path.
     */
    public void shareVideo(final HostContext context,
                           final String message,
                           final String videoUrl,
                           final Callback<String> callback) {
        if (!this.checkInstalled(context, callback)) {
            return;
        }
        if (TextUtils.isEmpty(videoUrl)) {
            if (callback != null) {
                callback.onResult("videoUrl required");
            }
            return;
        }

        final Uri videoUri = FileUtil.newVideoUri(context);

        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(plugin_weibo_down)
                .progress(true, 0)
                .show();
        FileUtil.downloadFile(context, videoUrl, videoUri, new ValueCallback<Uri, String>() {
            @Override
            public void onResult(final Uri videoPath, final String error) {
                dialog.dismiss();
                if (callback == null) {
                    return;
                }
                if (videoPath != null) {
                    final VideoSourceObject videoObject = new VideoSourceObject();
                    videoObject.videoPath = videoPath;
                    shareInternal(context,
                            message,
                            null,
                            null,
                            null,
                            videoObject,
                            null,
                            callback);
                } else {
                    dialog.dismiss();
                    callback.onResult(TextUtils.isEmpty(error) ?
                            context.getString(plugin_weibo_down_fail) :
                            error);
                }
            }
        });
    }

    /**
     * Builds a web page card from the title, description and link. When imageUrl is set, the image
     * is downloaded first, with no progress dialog, and scaled to 128 by 128 as the thumbnail. A
     * failed image download still shares the page, just without a thumbnail.
     */
    @Override
    public void shareWebpage(final HostContext context,
                             final String message,
                             final String title,
                             final String description,
                             final String imageUrl,
                             final String link,
                             final Callback<String> callback) {
        if (!this.checkInstalled(context, callback)) {
            return;
        }
        final WebpageObject webpageObject = new WebpageObject();
        webpageObject.title = title;
        webpageObject.description = description;
        webpageObject.actionUrl = link;
        if (!TextUtils.isEmpty(imageUrl)) {
            FileUtil.downloadImage(context, imageUrl, new ValueCallback<Bitmap, String>() {
                @Override
                public void onResult(final Bitmap result, final String error) {
                    if (result != null) {
                        final Bitmap bitmap = FileUtil.scaleBitmap(result, 128, 128);
                        webpageObject.setThumbImage(bitmap);
                    }
                    shareInternal(context,
                            message,
                            null,
                            webpageObject,
                            null,
                            null,
                            null,
                            callback);
                }
            });

        } else {
            shareInternal(context,
                    message,
                    null,
                    webpageObject,
                    null,
                    null,
                    null,
                    callback);
        }
    }

    /**
     * Downloads every URL at once, each into its own new image Uri, behind one shared progress
     * dialog. The callback must not be null once any download finishes, because the "no image
     * download" branch and shareInternal's result paths check it but the code that gets there does
     * not.
     */
    public void shareImages(final HostContext context,
                            final String message,
                            final String[] imageUrls,
                            final Callback<String> callback) {
        if (!this.checkInstalled(context, callback)) {
            return;
        }
        // Rejects a null or empty array before showing a dialog. share can reach this with an
        // empty array when every entry was blank.
        if (imageUrls == null || imageUrls.length == 0) {
            if (callback != null) {
                callback.onResult("imageUrls required");
            }
            return;
        }

        final ArrayList<Uri> results = new ArrayList<Uri>(imageUrls.length);
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(plugin_weibo_down)
                .progress(true, 0)
                .show();
        for (final String imageUrl : imageUrls) {
            final Uri uri = FileUtil.newImageUri(context);
            FileUtil.downloadFile(context, imageUrl, uri, new ValueCallback<Uri, String>() {
                @Override
                public void onResult(final Uri result, final String error) {
                    // Each finished download adds its Uri, or null on failure, in the order the
                    // downloads finish. The share only starts when the count equals the number of
                    // URLs.
                    results.add(result);
                    if (results.size() == imageUrls.length) {
                        dialog.dismiss();
                        final ArrayList<Uri> list = new ArrayList<Uri>();
                        // Failed downloads are dropped. For example, 3 URLs with one failure share
                        // the 2 images that arrived; if all 3 fail, "no image download" is
                        // reported instead.
                        for (final Uri item : results) {
                            if (item != null) {
                                list.add(item);
                            }
                        }
                        if (list.size() == 0) {
                            if (callback != null) {
                                callback.onResult("no image download");
                            }
                            return;
                        }

                        final MultiImageObject multiImageObject = new MultiImageObject();
                        multiImageObject.setImageList(list);
                        shareInternal(context,
                                message,
                                null,
                                null,
                                multiImageObject,
                                null,
                                null,
                                callback);
                    }
                }
            });
        }
    }

    public void shareStory(final HostContext context,
                           final String storyImageUrl,
                           final String storyVideoUrl,
                           final Callback<String> callback) {
        if (!this.checkInstalled(context, callback)) {
            return;
        }

        // An image URL wins over a video URL; when both are empty nothing is shared and the
        // callback gets an error.
        if (!TextUtils.isEmpty(storyImageUrl)) {
            final Uri imageUri = FileUtil.newImageUri(context);

            final MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .content(plugin_weibo_down)
                    .progress(true, 0)
                    .show();

            // Unlike shareImage, a failed download here always reports the localized
            // download-failed string and ignores the downloader's error text.
            FileUtil.downloadFile(context, storyImageUrl, imageUri, new ValueCallback<Uri, String>() {
                @Override
                public void onResult(final Uri result, final String error) {
                    dialog.dismiss();
                    if (result != null) {
                        final StoryMessage storyMessage = new StoryMessage();
                        storyMessage.setImageUri(result);
                        shareInternal(context,
                                null,
                                null,
                                null,
                                null,
                                null,
                                storyMessage,
                                callback);
                    } else {
                        if (callback != null) {
                            callback.onResult(context.getString(plugin_weibo_down_fail));
                        }
                    }
                }
            });
            return;
        }

        if (!TextUtils.isEmpty(storyVideoUrl)) {
            // The video is downloaded into a fresh Uri from FileUtil.newVideoUri and sent as a
            // story video.
            final Uri videoUri = FileUtil.newVideoUri(context);

            final MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .content(plugin_weibo_down)
                    .progress(true, 0)
                    .show();
            FileUtil.downloadFile(context, storyVideoUrl, videoUri, new ValueCallback<Uri, String>() {
                @Override
                public void onResult(final Uri result, final String error) {
                    dialog.dismiss();
                    if (result != null) {
                        final StoryMessage storyMessage = new StoryMessage();
                        storyMessage.setVideoUri(result);
                        shareInternal(context,
                                null,
                                null,
                                null,
                                null,
                                null,
                                storyMessage,
                                callback);
                    } else {
                        if (callback != null) {
                            callback.onResult(context.getString(plugin_weibo_down_fail));
                        }
                    }
                }
            });
        } else if (callback != null) {
            callback.onResult("imageUrl or videoUrl required");
        }
    }

    /**
     * Runs Weibo single sign-on. Unlike the share methods it does not check that Weibo is
     * installed first; it only needs initSdk to succeed. The callback gets an AuthToken with a
     * null error, or a null token with an error string.
     */
    public void authorize(final HostContext context,
                          final ValueCallback<AuthToken, String> callback) {
        final String errorMessage = initSdk(context.getApplicationContext());
        if (!TextUtils.isEmpty(errorMessage)) {
            if (callback != null) {
                callback.onResult(null, errorMessage);
            }
            return;
        }

        final SsoHandler ssoHandler = new SsoHandler(context);

        // The host's activity result is passed on to the SSO handler so it can finish the flow.
        // The listener then removes itself, so it handles one result only.
        context.setResultListener(new HostContext.ActivityResultListener() {
            @Override
            public void onActivityResult(final int requestCode,
                                         final int resultCode,
                                         final Intent data) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                context.setResultListener((HostContext.ActivityResultListener) null);
            }
        });

        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
                if (callback != null) {
                    // Copies the uid, expiry time, phone number, refresh token and access token
                    // out of the SDK token into the plugin's own AuthToken.
                    final AuthToken authToken = new AuthToken();
                    authToken.uid = oauth2AccessToken.getUid();
                    authToken.expiresTime = oauth2AccessToken.getExpiresTime();
                    authToken.phoneNum = oauth2AccessToken.getPhoneNum();
                    authToken.refreshToken = oauth2AccessToken.getRefreshToken();
                    authToken.token = oauth2AccessToken.getToken();
                    callback.onResult(authToken, null);
                }
            }

            @Override
            public void cancel() {
                if (callback != null) {
                    callback.onResult(null, context.getString(plugin_weibo_sso_cancel));
                }
            }

            @Override
            public void onFailure(final WbConnectErrorMessage wbConnectErrorMessage) {
                if (callback != null) {
                    // Joins the error code and message with a space; for example, code 403 and
                    // message "denied" give "403 denied". A null error object gives an empty
                    // string. The result fills the localized SSO-failure template.
                    final String error = wbConnectErrorMessage != null ?
                            (wbConnectErrorMessage.getErrorCode() + " " +
                                    wbConnectErrorMessage.getErrorMessage()) :
                            "";
                    callback.onResult(null, context.getString(plugin_weibo_sso_fail,
                            error));
                }
            }
        });
    }

    public boolean isInstalled(final HostContext context) {
        return WbSdk.isWbInstall(context);
    }

    /**
     * Returns null when the SDK is ready and a localized error otherwise. It reads the app key,
     * redirect URL and scope from string resources on the application context. The key and
     * redirect must be non-empty, while the scope may be empty. Once install has run, later calls
     * return at once without reading the resources again.
     */
    private String initSdk(final Context context) {
        if (this.initialized) {
            return null;
        }
        final String appKey = context.getString(p_weibo_appkey);
        if (TextUtils.isEmpty(appKey)) {
            return context.getString(plugin_weibo_no_appkey);
        }
        final String redirectUrl = context.getString(p_weibo_redirect);
        if (TextUtils.isEmpty(redirectUrl)) {
            return context.getString(plugin_weibo_no_redirect);
        }
        final String scope = context.getString(p_weibo_scope);
        final AuthInfo authInfo = new AuthInfo(context,
                appKey,
                redirectUrl,
                scope);
        WbSdk.install(context, authInfo);
        this.initialized = true;
        return null;
    }

    /**
     * Resolves the plugin callback with the AuthToken, or rejects it with ErrorInfo code 1 and the
     * error text. A null plugin callback passes a null callback to authorize, so the login still
     * runs but its outcome is dropped.
     */
    public void login(final JSONObject optionsObj,
                      final HostContext context,
                      final PluginCallback callback) {
        this.authorize(context, callback == null ? null : new ValueCallback<AuthToken, String>() {
            @Override
            public void onResult(final AuthToken result, final String error) {
                if (result != null) {
                    PluginBridge.resolve(result, callback);
                } else {
                    PluginBridge.reject(new ErrorInfo(1, error), callback);
                }
            }
        });
    }

    /**
     * Resolves with a boolean and never rejects.
     */
    public void installed(final JSONObject optionsObj,
                          final HostContext context,
                          final PluginCallback callback) {
        PluginBridge.resolve(this.isInstalled(context), callback);
    }

    /**
     * Chooses the content kind by the first option key present, in this order: "i" for one image,
     * "v" for a video, "w" for a web page, "j" for several images and "s" for a story. Plain text
     * is the fallback when none is present. The plugin callback is always resolved, never
     * rejected: with null on success or with the error string.
     */
    public void share(final JSONObject optionsObj,
                      final HostContext context,
                      final PluginCallback callback) {
        final Callback<String> shareCallback = new Callback<String>() {
            @Override
            public void onResult(final String errorMessage) {
                PluginBridge.resolve(errorMessage, callback);
            }
        };
        // Each share method repeats this check, so a missing app is reported here before any
        // option is read.
        if (!this.checkInstalled(context, shareCallback)) {
            return;
        }

        // optString gives "" for a missing key, so an absent "text" becomes an empty message and
        // no text object is added.
        final String message = optionsObj.optString("text");

        final JSONObject imageObj = optionsObj.optJSONObject("i");
        if (imageObj != null) {
            this.shareImage(context,
                    message,
                    imageObj.optString("imageUrl"),
                    shareCallback);
            return;
        }

        final JSONObject videoObj = optionsObj.optJSONObject("v");
        if (videoObj != null) {
            this.shareVideo(context,
                    message,
                    videoObj.optString("videoUrl"),
                    shareCallback);
            return;
        }

        final JSONObject wwwObj = optionsObj.optJSONObject("w");
        if (wwwObj != null) {
            this.shareWebpage(context,
                    message,
                    wwwObj.optString("title"),
                    wwwObj.optString("desc"),
                    wwwObj.optString("imgUrl"),
                    wwwObj.optString("link"),
                    shareCallback);
            return;
        }

        final JSONObject multiImagesObj = optionsObj.optJSONObject("j");
        if (multiImagesObj != null) {
            // Blank or missing entries are skipped. A missing or empty "images" array becomes an
            // empty array, which shareImages rejects with "imageUrls required".
            final JSONArray imageUrlsObj = multiImagesObj.optJSONArray("images");
            final ArrayList<String> images = new ArrayList<String>();
            if (imageUrlsObj != null && imageUrlsObj.length() > 0) {
                for (int i = 0; i < imageUrlsObj.length(); i++) {
                    final String url = imageUrlsObj.optString(i);
                    if (!TextUtils.isEmpty(url)) {
                        images.add(url);
                    }
                }
            }
            this.shareImages(context,
                    message,
                    images.toArray(new String[images.size()]),
                    shareCallback);
            return;
        }

        final JSONObject storyObj = optionsObj.optJSONObject("s");
        if (storyObj != null) {
            this.shareStory(context,
                    storyObj.optString("imageUrl"),
                    storyObj.optString("videoUrl"),
                    shareCallback);
            return;
        }

        this.shareText(context,
                message,
                shareCallback);
    }

}
