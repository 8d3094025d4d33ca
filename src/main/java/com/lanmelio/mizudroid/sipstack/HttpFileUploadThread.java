package com.lanmelio.mizudroid.sipstack;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a file with HTTP POST, the HTTP variant of FtpUploadThread. The url is the given one,
 * else engine.uploadUrl; FILENAME or THEFILE in it is replaced by the remote name, otherwise
 * the name is appended as a path segment.
 */
final class HttpFileUploadThread extends Thread {
    final SipSettings engine;
    final String remoteUrl;
    String localPath;
    String remoteName;

    HttpFileUploadThread(String url, String localPath, String remoteName, SipSettings engine) {
        setName("HTTPUp");
        this.engine = engine;
        this.remoteUrl = url;
        this.localPath = localPath;
        this.remoteName = remoteName;
    }

    @Override
    public void run() {
        try {
            CrashHandler.install();
            if (localPath.length() <= 0) localPath = remoteName;
            if (localPath.length() <= 0) return;
            if (remoteName.length() <= 0) {
                int p = localPath.lastIndexOf(engine.pathSeparator);
                remoteName = p >= 0 ? localPath.substring(p + 1) : localPath;
            }
            String url = remoteUrl.length() > 0 ? remoteUrl : engine.uploadUrl;
            if (url.indexOf("FILENAME") >= 0) url = url.replace("FILENAME", remoteName);
            else if (url.indexOf("THEFILE") >= 0) url = url.replace("THEFILE", remoteName);
            else url = url + "/" + remoteName;
            engine.log(engine.eventLevel, "EVENT, http upload to: " + url + " from file: " + localPath);
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(20000);
            con.setReadTimeout(30000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/octet-stream");
            int loaded = 0;
            InputStream in = new FileInputStream(localPath);
            try {
                OutputStream out = con.getOutputStream();
                byte[] buf = new byte[2048];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    loaded += n;
                }
                out.close();
            } finally {
                in.close();
            }
            int code = con.getResponseCode();
            con.disconnect();
            if (code >= 200 && code < 300)
                engine.log(engine.eventLevel, "EVENT, http upload finished successfully " + SipSettings.intToString(loaded) + " bytes to: " + url);
            else
                engine.log(engine.eventLevel, "WARNING, http upload error " + SipSettings.intToString(code) + " for: " + url);
        } catch (Throwable e) {
            engine.log(2, "http upload error " + remoteName, e);
        }
    }
}
