// Stand-in for the Aliyun VOD upload SDK's client (not served). It uploads to the app's backend
// replacement instead of Aliyun: start() works through the queued files on a background thread;
// for each one it calls onUploadStarted (where the app hands over the upload auth and address the
// backend issued), then PUTs the file's bytes to the upload address and reports progress, success
// or failure on that thread, as the SDK does.
// Where the bytes go: an address that is an http(s) URL is used as it is; an address that is
// Base64 of JSON with "FileName" (the SDK's shape) goes to <server_url><Bucket>/<FileName>; any
// other address goes to <server_url><address>. server_url is the app's string resource; the
// upload auth is sent as the Authorization header, the title and cover in X-Vod-Title / X-Vod-Cover.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl implements VODUploadClient {
    private final Context context;
    private final List<UploadFileInfo> queue = new ArrayList<>();
    private VODUploadCallback callback;
    private Thread worker;
    private volatile boolean paused, stopped;

    public VODUploadClientImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override public void init(VODUploadCallback callback) { this.callback = callback; }

    @Override public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        info.setUploadAuthAndAddress(uploadAuth, uploadAddress);
    }

    @Override public synchronized void addFile(String filePath, VodInfo vodInfo) {
        queue.add(new UploadFileInfo(filePath, vodInfo));
    }

    @Override public synchronized void start() {
        if (worker != null && worker.isAlive()) return;
        stopped = false;
        paused = false;
        worker = new Thread(this::runQueue, "vod-upload");
        worker.start();
    }

    @Override public synchronized void pause() { paused = true; }

    @Override public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    @Override public synchronized void stop() {
        stopped = true;
        paused = false;
        notifyAll();
    }

    private synchronized UploadFileInfo next() throws InterruptedException {
        while (paused && !stopped) wait();
        if (stopped || queue.isEmpty()) return null;
        return queue.remove(0);
    }

    private void runQueue() {
        try {
            UploadFileInfo info;
            while ((info = next()) != null) upload(info);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private void upload(UploadFileInfo info) {
        VODUploadCallback cb = callback;
        if (cb != null) cb.onUploadStarted(info);
        File file = new File(info.getFilePath() == null ? "" : info.getFilePath());
        if (!file.isFile()) {
            if (cb != null) cb.onUploadFailed(info, "FileNotExist", "file not found: " + info.getFilePath());
            return;
        }
        if (info.getUploadAddress() == null || info.getUploadAddress().isEmpty()) {
            if (cb != null) cb.onUploadFailed(info, "MissingAddress", "no upload address for " + info.getFilePath());
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) target(info.getUploadAddress()).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(file.length());
            if (info.getUploadAuth() != null) conn.setRequestProperty("Authorization", info.getUploadAuth());
            VodInfo vod = info.getVodInfo();
            if (vod != null && vod.getTitle() != null) conn.setRequestProperty("X-Vod-Title", URLEncoder.encode(vod.getTitle(), "UTF-8"));
            if (vod != null && vod.getCoverUrl() != null) conn.setRequestProperty("X-Vod-Cover", vod.getCoverUrl());
            long total = file.length(), sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (cb != null) cb.onUploadProgress(info, sent, total);
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 == 2) {
                if (cb != null) cb.onUploadSucceed(info);
            } else if (cb != null) {
                if (code == 401 || code == 403) cb.onUploadTokenExpired();
                else cb.onUploadFailed(info, String.valueOf(code), conn.getResponseMessage());
            }
        } catch (Exception e) {
            if (cb != null) cb.onUploadFailed(info, e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private URL target(String address) throws Exception {
        if (address.startsWith("http://") || address.startsWith("https://")) return new URL(address);
        String base = "";
        int id = context.getResources().getIdentifier("server_url", "string", context.getPackageName());
        if (id != 0) base = context.getString(id);
        if (!base.isEmpty() && !base.endsWith("/")) base += "/";
        String path = address;
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(address, Base64.DEFAULT), "UTF-8"));
            String bucket = json.optString("Bucket", "");
            path = (bucket.isEmpty() ? "" : bucket + "/") + json.getString("FileName");
        } catch (Exception notBase64Json) {
            // a plain path under the server
        }
        while (path.startsWith("/")) path = path.substring(1);
        return new URL(base + path);
    }
}
