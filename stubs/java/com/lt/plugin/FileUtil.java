package com.lt.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the host app's file and UI helpers (the host app is not available here). Paths in the
 * page's form are relative to the app's files folder, or absolute inside the app's own storage.
 */
public class FileUtil {
    private static final Gson GSON = new Gson();

    public static File toFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        boolean absolute = path.startsWith("/");
        File root = absolute ? context.getFilesDir().getParentFile() : context.getFilesDir();
        try {
            File file = (absolute ? new File(path) : new File(root, path)).getCanonicalFile();
            return inside(root, file) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static String toPath(Context context, File file) {
        try {
            File canonical = file.getCanonicalFile();
            String files = context.getFilesDir().getCanonicalPath();
            if (canonical.getPath().startsWith(files + File.separator)) {
                return canonical.getPath().substring(files.length() + 1);
            }
            return inside(context.getFilesDir().getParentFile(), canonical) ? canonical.getPath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean inside(File root, File file) throws IOException {
        String rootPath = root.getCanonicalPath();
        return file.getPath().equals(rootPath) || file.getPath().startsWith(rootPath + File.separator);
    }

    public static boolean delete(File file, boolean recursive) {
        File[] children = file.listFiles();
        if (recursive && children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        return file.delete();
    }

    public static Uri toContentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void grantUriPermission(Context context, Uri uri, Intent intent) {
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(info.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T parseJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static void enterImmersive(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void exitImmersive(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** Downloads the image into the cache and decodes it; on failure the bitmap is null and the reason given. */
    public static void downloadImage(Context context, String url, final ValueCallback<Bitmap, String> callback) {
        downloadFile(context, url, newImageUri(context), new ValueCallback<Uri, String>() {
            @Override
            public void onResult(Uri result, String error) {
                Bitmap bitmap = result == null ? null : BitmapFactory.decodeFile(result.getPath());
                callback.onResult(bitmap, bitmap == null && error == null ? "not an image" : error);
            }
        });
    }

    /** Downloads url into the file that uri names; on failure the uri is null and the reason given. */
    public static void downloadFile(Context context, String url, final Uri uri, final ValueCallback<Uri, String> callback) {
        Ion.with(context).load(url).write(new File(uri.getPath())).withResponse()
                .setCallback(new FutureCallback<Response<File>>() {
                    @Override
                    public void onCompleted(Exception e, Response<File> response) {
                        int code = e == null ? response.getHeaders().code() : 0;
                        String error = e != null ? String.valueOf(e.getMessage()) : code >= 400 ? "HTTP " + code : null;
                        callback.onResult(error == null ? uri : null, error);
                    }
                });
    }

    public static Uri newImageUri(Context context) {
        return Uri.fromFile(new File(context.getCacheDir(), "img_" + System.nanoTime() + ".jpg"));
    }

    public static Uri newVideoUri(Context context) {
        return Uri.fromFile(new File(context.getCacheDir(), "video_" + System.nanoTime() + ".mp4"));
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
