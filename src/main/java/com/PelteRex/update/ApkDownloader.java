/*
 * Runs on the download thread started from the update dialog and streams the new package into a
 * file under AppUpdater.downloadDir, named with the remote version name. It reports through the
 * updater's handler: message 1 after each read, 2 at end of stream, and 3 on an I/O error.
 */
package com.PelteRex.update;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class ApkDownloader implements Runnable
{
	final AppUpdater updater;
	
	ApkDownloader(AppUpdater updater) {
		this.updater = updater;
	}
	
	public final void run() {
		
		int tmpTotal = 0;
        updater.apkPath = AppUpdater.downloadDir + "zhanghangtong_" + updater.remoteVersionName + ".apk";
		
		URL url;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			url = new URL("http://updates.example/ApkUpdateService/PelteRex/zhanghangtong.apk");
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.connect();
			int fileSize = updater.remoteFileSize;
			is = connection.getInputStream();

			// add folder: zhanghangtong
			File f = new File(AppUpdater.downloadDir);
			if (!f.exists())
				f.mkdir();

			File file = new File(updater.apkPath);
			if (!f.exists())
				f.createNewFile();

			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			boolean run = true;
			int len = -1;
			while (run) {
				len = is.read(buffer);
				tmpTotal += len;
				// Percent of remoteFileSize from the version record; with 2048 bytes expected, the
				// first full 1024-byte read gives 50.
				updater.progress = (int) (((float) tmpTotal / fileSize) * 100);
				Log.v("appdev fro progress", String.valueOf(updater.progress));
				updater.handler.sendEmptyMessage(1);
				if (len <= 0) {
					updater.handler.sendEmptyMessage(2);
					break;
				}
				fos.write(buffer, 0, len);
				// Cancelling ends the loop after the current write without sending message 2, so
				// no install starts.
				run = !updater.cancelled;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			updater.handler.sendEmptyMessage(3);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
