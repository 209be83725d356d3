/*
 * Talks to the update server over HttpURLConnection in two ways: fetchPluginInfo reads the whole
 * check response into memory and parses it into a PluginEntity, and downloadApk streams a plugin
 * file into a temporary cache file and then compares its MD5. Both go through open, which throws
 * on any status but 200, so one catch block per method handles both network and status failures.
 * Each failure stores a message for getLastError and tells the callback.
 */
package com.vivo.adloadsdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.adloadsdk.loader.PluginLoadCallback;
import com.vivo.adloadsdk.manager.check.DownloadCallback;
import com.vivo.adloadsdk.manager.entity.PluginEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Fetches plugin info from the update server and downloads plugin files.
 */
public class PluginDownloader {
    /**
     * Address of the plugin update server; checks go to {updateServer}/plugin/check.
     */
    public static String updateServer = "http://127.0.0.1:8090";
    /**
     * Used as both the connect and the read timeout, so it limits connecting and each wait for
     * data to 10 seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    private final String pluginSv;
    /**
     * Holds only the latest failure; it stays null until a call fails and is not cleared by a
     * later success.
     */
    private String lastError;

    public PluginDownloader(String pluginSv) {
        this.pluginSv = pluginSv;
    }

    public String getLastError() {
        return lastError;
    }

    /**
     * Asks the update server about the plugin version pluginSv; null when the server cannot answer.
     */
    public PluginEntity fetchPluginInfo(Context context, PluginLoadCallback pluginCallback) {
        try {
            // The version is URL-encoded so it cannot break the query; a version of "5" asks for
            // {updateServer}/plugin/check?sv=5.
            HttpURLConnection conn = open(updateServer + "/plugin/check?sv=" + URLEncoder.encode(pluginSv, "UTF-8"));
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A null callback and a length of 0 turn off progress reports while the response
                // is read.
                copy(in, out, null, 0);
                PluginEntity pluginEntity = new PluginEntity();
                pluginEntity.parseJson(new String(out.toByteArray(), StandardCharsets.UTF_8));
                return pluginEntity;
            } finally {
                // Runs after try-with-resources has closed the stream, so the connection is
                // released on success and on a failed read alike.
                conn.disconnect();
            }
        } catch (Exception e) {
            lastError = "check failed: " + e;
            if (pluginCallback != null) {
                pluginCallback.onLoadFailed(0, lastError);
            }
            return null;
        }
    }

    /**
     * Downloads the plugin file to the cache directory and checks it against the entity's md5;
     * returns null (error 0 or 1 to the callback) when either fails.
     */
    public File downloadApk(Context context, PluginEntity pluginEntity, DownloadCallback callback) {
        File file = null;
        try {
            HttpURLConnection conn = open(pluginEntity.getUrl());
            try (InputStream in = conn.getInputStream()) {
                // Can be -1 when the server sends no length; copy then skips progress reports.
                long length = conn.getContentLengthLong();
                if (callback != null) {
                    callback.onDownloadStart(0, length);
                }
                // createTempFile picks a unique name, so two downloads in the same cache directory
                // do not write to the same file.
                file = File.createTempFile("plugin", ".apk", context.getCacheDir());
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, callback, length);
                }
                String md5 = md5(file);
                // An entity without an md5 is rejected as well, even when the download itself
                // completed.
                if (TextUtils.isEmpty(pluginEntity.getMd5()) || !md5.equalsIgnoreCase(pluginEntity.getMd5())) {
                    file.delete();
                    lastError = "md5 mismatch: " + md5;
                    if (callback != null) {
                        callback.onError(1, lastError);
                    }
                    return null;
                }
                return file;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            // Removes the partial file when copying or hashing fails after the file was created.
            if (file != null) {
                file.delete();
            }
            lastError = "download failed: " + e;
            if (callback != null) {
                callback.onError(0, lastError);
            }
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // getResponseCode sends the request and waits for the status, so a server that cannot be
        // reached fails here, before any stream is opened.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IllegalStateException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        return conn;
    }

    /**
     * Lower-case hex MD5 of the file.
     */
    public static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x prints each byte as two lower-case hex digits, treating it as unsigned, so a
            // byte of -1 becomes "ff" and the 16-byte digest becomes 32 characters.
            md5.append(String.format("%02x", b));
        }
        return md5.toString();
    }

    static void copy(InputStream in, OutputStream out, DownloadCallback callback, long length) throws Exception {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (callback != null && length > 0) {
                // The product is taken in long before the division, so large files do not
                // overflow; 4096 bytes done of 8192 reports 50.
                callback.onProgressUpdate((int) (done * 100 / length));
            }
        }
    }
}
