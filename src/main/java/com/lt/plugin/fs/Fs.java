/*
 * Exposes file operations to the plugin bridge, each taking a JSONObject whose key "s" holds the
 * source path and "d" or "path" the destination. Paths go through FileUtil.toFile; when that
 * fails, the resolver sends the error reply itself and the method just returns. Results go back
 * through PluginBridge.reply with code 0 for success and 1 for failure, the payload being a
 * message, a value or a JSON string. Download is the one asynchronous operation, streaming
 * progress replies before a final reply. Digests, text and binary reads all stream from the
 * resolved file.
 */
package com.lt.plugin.fs;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.lt.plugin.FilePlugin;
import com.lt.plugin.FileUtil;
import com.lt.plugin.HostContext;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginCallback;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class Fs implements FilePlugin {
    public void exist(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        if (file == null) {
            return;
        }
        // The answer is carried by the reply code alone: 0 when the path exists, 1 when it does
        // not.
        PluginBridge.reply(file.exists() ? 0 : 1, null, callback);
    }

    public void mkdir(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        if (file == null) {
            return;
        }
        // mkdirs creates missing parents but returns false when the directory already exists, so
        // an existing directory replies 1.
        PluginBridge.reply(file.mkdirs() ? 0 : 1, null, callback);
    }

    public void list(JSONObject params, HostContext context, PluginCallback callback) {
        // A null callback stops the resolver from replying, so this method sends its own error as
        // a JSON object with a "msg" field.
        File file = resolveFile(context, params, null);
        try {
            if (file == null) {
                JSONObject err = new JSONObject();
                err.put("msg", context.getString(R.string.plugin_fs_e_path));
                PluginBridge.reply(1, err.toString(), callback);
                return;
            }

            List<String> fs = new ArrayList<>();
            if (file.exists()) {
                // listFiles returns null for a regular file, in which case the file's own path is
                // the single entry.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        String path = FileUtil.toPath(context, f);
                        if (!TextUtils.isEmpty(path)) {
                            fs.add(path);
                        }
                    }
                } else {
                    String path = FileUtil.toPath(context, file);
                    if (!TextUtils.isEmpty(path)) {
                        fs.add(path);
                    }
                }
                // Paths are sorted as strings after conversion; a missing path replies an empty
                // list.
                Collections.sort(fs);
            }
            PluginBridge.reply(fs, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void size(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        if (file == null) {
            return;
        }
        // Code is always 0; the payload is the byte length as a decimal string, and "0" for a
        // directory or missing path.
        PluginBridge.reply(0, String.valueOf(file.exists() && file.isFile() ? file.length() : 0), callback);
    }

    public void md5(JSONObject params, HostContext context, PluginCallback callback) {
        computeDigest(params, context, callback, "MD5");
    }

    public void sha1(JSONObject params, HostContext context, PluginCallback callback) {
        computeDigest(params, context, callback, "SHA-1");
    }

    public void sha256(JSONObject params, HostContext context, PluginCallback callback) {
        computeDigest(params, context, callback, "SHA-256");
    }

    public void delete(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        if (file == null) {
            return;
        }
        // Replies 0 without checking what the delete did.
        FileUtil.delete(file, true);
        PluginBridge.reply(0, "", callback);
    }

    public void copy(JSONObject params, HostContext context, PluginCallback callback) {
        File from = resolveFile(context, params, callback);
        if (from == null) {
            return;
        }
        if (!from.exists() || !from.isFile()) {
            PluginBridge.reply(1, "source file not exist", callback);
            return;
        }
        // The destination comes from key "d"; a null result has already been replied.
        File to = resolveFileByKey(context, params, callback, "d");
        if (to != null) {
            // An existing destination is never overwritten.
            if (to.exists()) {
                PluginBridge.reply(1, "destination file is exist", callback);
                return;
            }
            File dir = to.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            String error = "";
            try (FileInputStream in = new FileInputStream(from);
                 FileOutputStream out = new FileOutputStream(to)) {
                // Copies through a 512 KiB buffer; an exception stops the copy and its message
                // becomes the failure payload.
                int capacity = 512 * 1024;
                byte[] buffer = new byte[capacity];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (Exception e) {
                error = e.getMessage();
                e.printStackTrace();
            }
            PluginBridge.reply(TextUtils.isEmpty(error) ? 0 : 1, error, callback);
        }
    }

    public void writeText(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        // Text comes from key "a"; a missing key gives an empty string, which truncates the file.
        // A null file returns inside writeFile because the resolver already replied.
        writeFile(file, params.optString("a"), false, callback, false);
    }

    public void appendText(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        writeFile(file, params.optString("a"), false, callback, true);
    }

    public void readText(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        if (file == null) {
            return;
        }
        if (!file.exists() || !file.isFile()) {
            PluginBridge.reply(1, "file not exist", callback);
            return;
        }
        StringBuilder sb = new StringBuilder();
        String error = "";
        // FileReader decodes with the platform default charset.
        try (BufferedReader bf = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine strips "\n", "\r" or "\r\n", and each line gets "\n" back, so "a\r\nb"
                // is returned as "a\nb\n".
                sb.append(line);
                sb.append("\n");
            }
        } catch (Exception e) {
            error = e.getMessage();
            e.printStackTrace();
        }
        boolean isError = !TextUtils.isEmpty(error);
        PluginBridge.reply(isError ? 1 : 0, isError ? error : sb.toString(), callback);
    }

    public void writeBinary(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        // Key "a" holds Base64 data; malformed input fails inside writeFile with code 1.
        writeFile(file, params.optString("a"), true, callback, false);
    }

    public void appendBinary(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        writeFile(file, params.optString("a"), true, callback, true);
    }

    public void readBinary(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        if (file == null) {
            return;
        }
        if (!file.exists() || !file.isFile()) {
            PluginBridge.reply(1, "file not exist", callback);
            return;
        }
        String result = "";
        String error = "";
        try {
            // The file is read into one buffer sized from its length. A single read() is trusted
            // to fill it. For an empty file, read on the empty buffer returns 0, so the reply is "".
            byte[] buffer = new byte[(int) file.length()];
            int length;
            try (FileInputStream is = new FileInputStream(file)) {
                length = is.read(buffer);
            }
            // Base64.DEFAULT wraps output every 76 characters and ends it with a newline.
            result = Base64.encodeToString(buffer, 0, length, Base64.DEFAULT);
        } catch (Exception e) {
            error = e.getMessage();
            e.printStackTrace();
        }
        boolean isError = !TextUtils.isEmpty(error);
        PluginBridge.reply(isError ? 1 : 0, isError ? error : result, callback);
    }

    public void toUri(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        if (file == null) {
            return;
        }
        Uri uri = Uri.fromFile(file);
        PluginBridge.reply(0, uri.toString(), callback);
    }

    public void toAbsolute(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        if (file == null) {
            return;
        }
        // The path is returned as resolved, with no existence check.
        String path = file.toString();
        PluginBridge.reply(0, path, callback);
    }

    public void share(JSONObject params, HostContext context, PluginCallback callback) {
        File file = resolveFile(context, params, callback);
        if (file == null) {
            return;
        }
        if (!file.exists() || !file.isFile()) {
            PluginBridge.reply(1, "file not exist", callback);
            return;
        }
        // The MIME type is read from media metadata, so non-media files fall back to text/plain.
        String mimeType = getMimeType(file.toString());
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "text/plain";
        }
        // Shares a content URI from FileUtil rather than a file URI, so the receiving app reads
        // through a provider.
        Uri uri = FileUtil.toContentUri(context, file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(mimeType);
        String error = "";
        try {
            // A chooser lets the user pick the target; failing to start it replies 1 with the
            // exception message.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.plugin_fs_share)));
        } catch (Exception e) {
            error = e.getMessage();
            e.printStackTrace();
        }
        PluginBridge.reply(TextUtils.isEmpty(error) ? 0 : 1, error, callback);
    }

    public void open(JSONObject params, HostContext context, PluginCallback callback) {
        File f = resolveFile(context, params, callback);
        if (f == null) {
            return;
        }
        if (!f.exists() || !f.isFile()) {
            PluginBridge.reply(1, "file not exist", callback);
            return;
        }
        String mimeType = getMimeType(f.toString());
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "text/plain";
        }
        Uri uri = FileUtil.toContentUri(context, f);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the view activity start from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        String error = "";
        try {
            // Permission for the content URI is granted before starting, so the viewer can open
            // it.
            FileUtil.grantUriPermission(context, uri, intent);
            context.startActivity(intent);
        } catch (Exception e) {
            error = e.getMessage();
            e.printStackTrace();
        }
        PluginBridge.reply(TextUtils.isEmpty(error) ? 0 : 1, error, callback);
    }

    public void download(JSONObject params, HostContext context, PluginCallback callback) {
        String url = params.optString("url");
        if (TextUtils.isEmpty(url)) {
            PluginBridge.reply(1, "missing url", callback);
            return;
        }
        // Only http and https URLs are accepted.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            PluginBridge.reply(1, "must be a http or https url", callback);
            return;
        }
        File file = resolveFileByKey(context, params, callback, "path");
        if (file == null) {
            return;
        }
        // An existing directory at the target is rejected; its parent directories are created
        // next.
        if (file.exists() && file.isDirectory()) {
            PluginBridge.reply(1, "path is a directory and exist", callback);
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Ion writes the response to the file with the application context; progress and
        // completion both report through the same callback.
        Ion.with(context.getApplicationContext())
                .load(url)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long current, long total) {
                        // Progress payload is {"a":0,"t":total,"d":current} with byte counts, for
                        // example {"a":0,"t":1000,"d":250} at a quarter.
                        JSONObject result = new JSONObject();
                        try {
                            result.put("a", 0);
                            result.put("t", total);
                            result.put("d", current);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PluginBridge.reply(0, result.toString(), callback, true);
                    }
                })
                .write(file)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // Completion payload is {"a":1,"m":""} on success or {"a":2,"m":message}
                        // on error; the reply code is 0 both times, so callers must check "a".
                        JSONObject r = new JSONObject();
                        try {
                            r.put("a", e == null ? 1 : 2);
                            r.put("m", e == null ? "" : e.getMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        PluginBridge.reply(0, r.toString(), callback, false);
                    }
                });
    }

    public void unzip(JSONObject params, HostContext context, PluginCallback callback) {
        File from = resolveFile(context, params, callback);
        if (from == null) {
            return;
        }
        if (!from.exists() || !from.isFile()) {
            PluginBridge.reply(1, "zip file not exist", callback);
            return;
        }
        File to = resolveFileByKey(context, params, callback, "d");
        if (to != null) {
            // An existing file at the destination is rejected, while an existing directory is
            // reused and entries are written over its files.
            if (to.exists() && to.isFile()) {
                PluginBridge.reply(1, "destination file is exist", callback);
                return;
            }
            if (!to.exists()) {
                to.mkdirs();
            }
            String error = "";
            try (ZipFile zip = new ZipFile(from)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                ZipEntry entry;
                if (entries != null) {
                    // The canonical target root is computed once and every entry path is compared
                    // against it.
                    String root = to.getCanonicalPath();
                    byte[] buffer = new byte[65536];
                    while (entries.hasMoreElements()) {
                        entry = entries.nextElement();
                        File f = new File(to, entry.getName());
                        // Reject entries that would be extracted outside the target directory
                        String target = f.getCanonicalPath();
                        // With root /data/out, an entry "../x" resolves to /data/x and fails; the
                        // separator is appended so a sibling such as /data/out2 does not pass the
                        // prefix check.
                        if (!target.equals(root) && !target.startsWith(root + File.separator)) {
                            throw new IOException("invalid zip entry: " + entry.getName());
                        }
                        // Directory entries are only created; files in them are written by their
                        // own entries.
                        if (entry.isDirectory()) {
                            f.mkdirs();
                            continue;
                        }
                        File parent = f.getParentFile();
                        if (parent != null && !parent.exists()) {
                            parent.mkdirs();
                        }
                        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(f));
                             InputStream is = zip.getInputStream(entry)) {
                            int readLen;
                            // The 64 KiB buffer is shared by all entries; read returns -1 at the
                            // end of each entry.
                            while ((readLen = is.read(buffer, 0, buffer.length)) >= 0) {
                                os.write(buffer, 0, readLen);
                            }
                            os.flush();
                        }
                    }
                }
            } catch (Exception e) {
                // The first failing entry aborts the extraction, and files already written stay on
                // disk.
                error = e.getMessage();
                e.printStackTrace();
            }
            PluginBridge.reply(TextUtils.isEmpty(error) ? 0 : 1, error, callback);
        }
    }

    /**
     * Hashes the file with the named MessageDigest algorithm and replies with the lowercase hex
     * digest, two characters per byte.
     */
    private void computeDigest(JSONObject params, HostContext context, PluginCallback callback, String type) {
        File file = resolveFile(context, params, callback);
        if (file == null) {
            return;
        }
        if (!file.exists() || !file.isFile()) {
            PluginBridge.reply(1, "file not exist", callback);
            return;
        }
        // An empty file is rejected before hashing, so no digest of empty input is ever returned.
        if (file.length() == 0) {
            PluginBridge.reply(1, "file is empty", callback);
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // An unknown algorithm name throws here and is replied as code 1 with the exception
            // message.
            MessageDigest md = MessageDigest.getInstance(type);
            int capacity = 64 * 1024;
            byte[] buffer = new byte[capacity];
            int length;
            while ((length = in.read(buffer)) > 0) {
                md.update(buffer, 0, length);
            }
            byte[] result = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // Masking gives the unsigned byte value: byte -1 becomes "ff", and byte 10 gives
                // "a", padded to "0a".
                String s = Integer.toHexString((0x000000FF & b));
                if (s.length() < 2) {
                    sb.append(0);
                }
                sb.append(s);
            }
            PluginBridge.reply(0, sb.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
            PluginBridge.reply(1, e.getMessage(), callback);
        }
    }

    /**
     * Returns the MIME type reported by MediaMetadataRetriever, or null when the path is null, not
     * a recognised media file, or throws; the retriever is released in every case.
     */
    private String getMimeType(String path) {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        if (path != null) {
            try {
                m.setDataSource(path);
                return m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    m.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Shared by the text and binary write and append methods: creates missing parent directories,
     * then writes or appends and replies 0, or 1 with the exception message.
     */
    private void writeFile(File file, String s, boolean asBinary, PluginCallback callback, boolean append) {
        if (file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        String error = "";
        try {
            // Binary content is Base64-decoded first; bad input throws IllegalArgumentException,
            // which the catch turns into a failure reply.
            if (asBinary) {
                byte[] data = Base64.decode(s, Base64.DEFAULT);
                try (FileOutputStream out = new FileOutputStream(file, append)) {
                    out.write(data);
                    out.flush();
                }
            } else {
                // Text is written with FileWriter, so the platform default charset is used.
                try (FileWriter f = new FileWriter(file, append)) {
                    f.write(s);
                    f.flush();
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // IOException covers open and write failures and IllegalArgumentException covers
            // Base64 decoding.
            error = e.getMessage();
            e.printStackTrace();
        }
        PluginBridge.reply(TextUtils.isEmpty(error) ? 0 : 1, error, callback);
    }

    /**
     * Resolves the source path stored under key "s".
     */
    private File resolveFile(Context context, JSONObject params, PluginCallback callback) {
        return resolveFileByKey(context, params, callback, "s");
    }

    /**
     * Converts the string under the given key to a File; a null params object or a failed
     * conversion returns null and, when a callback is given, replies code 1 with the localised
     * path error.
     */
    private File resolveFileByKey(Context context, JSONObject params, PluginCallback callback, String key) {
        File file = null;
        if (params != null) {
            // optString returns an empty string for a missing key, and FileUtil.toFile decides how
            // that converts.
            file = FileUtil.toFile(context, params.optString(key));
        }
        if (file == null && callback != null) {
            PluginBridge.reply(1, context.getString(R.string.plugin_fs_e_path), callback);
        }
        return file;
    }
}
