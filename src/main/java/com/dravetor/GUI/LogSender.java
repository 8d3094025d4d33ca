package com.dravetor.GUI;

import android.content.Context;

import com.lanmelio.mizudroid.sipstack.FtpUploadThread;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The service's background worker: writes the settings and the call log when asked, downloads a
 * requested file and uploads a log report, so none of this runs on the UI thread.
 */
final class LogSender extends Thread {
	static volatile boolean running = false;
	static volatile boolean saveSettingsRequested = false;
	static volatile boolean saveCallLogRequested = false;
	static volatile boolean downloadRequested = false;
	static volatile boolean sendRequested = false;
	static String downloadUrl = "";
	static String downloadFileName = "";
	static String comment = "";
	private static volatile LogSender worker = null;

	final PhoneService service;

	LogSender(PhoneService service) {
		this.service = service;
		setName("LogSender");
	}

	static void stopWorker() {
		running = false;
	}

	@Override
	public void run() {
		worker = this;
		running = true;
		while (running && worker == this) {
			try {
				if (saveSettingsRequested) {
					saveSettingsRequested = false;
					if (AppHelper.fileExists(AppHelper.getInstance().getSettingsFilePath())) {
						AppHelper.deleteFile(AppHelper.getInstance().getSettingsFilePath());
					}
					AppHelper.saveToFile(AppHelper.settings, AppHelper.getInstance().getSettingsFilePath());
				}
				if (saveCallLogRequested) {
					saveCallLogRequested = false;
					if (AppHelper.fileExists(AppHelper.getInstance().getCallLogFilePath())) {
						AppHelper.deleteFile(AppHelper.getInstance().getCallLogFilePath());
					}
					AppHelper.saveToFile(PhoneService.callLog, AppHelper.getInstance().getCallLogFilePath());
				}
				if (downloadRequested) {
					downloadRequested = false;
					download(downloadUrl, downloadFileName);
				}
				if (sendRequested) {
					sendRequested = false;
					sendLog(comment);
				}
				Thread.sleep(100);
			} catch (Throwable e) {
				AppHelper.getInstance().logException(2, "logsender run", e);
			}
		}
	}

	private Context context() {
		return service != null ? service : PhoneService.instance;
	}

	private void download(String url, String fileName) throws Exception {
		Context ctx = context();
		if (ctx == null || url == null || url.length() <= 0) return;
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(20000);
		con.setReadTimeout(30000);
		try (InputStream in = con.getInputStream(); OutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
		} finally {
			con.disconnect();
		}
		AppHelper.getInstance().log(5, "EVENT, logsender downloaded " + fileName);
	}

	/** Writes the user's comment, e-mail and the log lines to a file and uploads it through the stack's FTP upload. */
	private void sendLog(String text) throws Exception {
		Context ctx = context();
		if (ctx == null || PhoneService.instance == null || PhoneService.instance.sipStack == null || PhoneService.instance.sipStack.stack == null) {
			AppHelper.getInstance().log(2, "ERROR, logsender cannot send logs: service not running");
			return;
		}
		StringBuilder report = new StringBuilder();
		report.append(text).append("\r\n").append(AppHelper.getInstance().getSetting("email")).append("\r\n\r\n");
		synchronized (AppHelper.logLines) {
			for (Object line : AppHelper.logLines) report.append(line).append("\r\n");
		}
		String fileName = "wplog_" + AppSettings.sipUsername + "_" + System.currentTimeMillis() + ".txt";
		try (OutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			out.write(report.toString().getBytes("UTF-8"));
		}
		new FtpUploadThread(ctx.getFileStreamPath(fileName).getAbsolutePath(), fileName, PhoneService.instance.sipStack.stack.engine, 3).run();
		ctx.deleteFile(fileName);
	}
}
