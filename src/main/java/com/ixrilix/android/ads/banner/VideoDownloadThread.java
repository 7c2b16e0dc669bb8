package com.ixrilix.android.ads.banner;

import android.util.Log;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads a video to a timestamped temporary file in the configured video directory.
 */
final class VideoDownloadThread extends Thread {
	private String url = null;

	final VideoAdManager owner;

	public VideoDownloadThread(VideoAdManager owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void run() {
		// A null or empty URL ends the thread without opening a connection.
		if ((url == null) || (url.length() == 0))
			return;
		InputStream is = null;
		try {
			owner.logger.debug(AdUtils.concat("++ start to download video file",
					url));
			is = owner.httpClient.openStream(this.url);
			FileOutputStream fos = null;
			File dir = new File(AdConfig.videoDir);
			if (!dir.exists())
				dir.mkdirs();
			// If the directory could not be created, no file is written and nothing is logged.
			if (dir.exists()) {
				// The file name is a seconds-resolution timestamp, this thread's id and "video.tmp",
				// so two downloads in the same second write two files.
				File file = new File(dir, AdUtils.concat(AdUtils.formatDate(
						"yyyyMMddHHmmss"), getId(), "video.tmp"));
				if (file.exists())
					file.delete();
				try {
					fos = new FileOutputStream(file);
					byte[] data = new byte[16384];
					while (true) {
						int count = is.read(data);
						if (count <= 0)
							break;
						fos.write(data, 0, count);
					}
				} catch (Exception e) {
					// A failed copy deletes the partial file and is rethrown to the catch below,
					// so event 6 is not sent.
					e.printStackTrace();
					if (file.exists())
						file.delete();
					throw e;
				} finally {
					AdUtils.closeStream(fos);
				}
				owner.sendMessage(6, new String[] { this.url, file.getAbsolutePath() });
			}
			return;
		} catch (Exception e) {
			String msg = AdUtils.concat(
					"Failed to download video file, err = ", e.toString());
			owner.logger.debug(msg);
			Log.e("IxriLixError", msg);
		} finally {
			// The network stream is closed on every path, including the early returns.
			owner.httpClient.closeStream(is);
		}
	}
}
