/*
 * Loads GIF material on AdExecutor's worker thread. It reads the whole local file, or the HTTP
 * body of the controller's ad URL, into a byte array and decodes it with GifImage.decode. The
 * ViewCallback then receives a GifImage or null.
 */
package com.ixrilix.android.ads.banner;

import com.ixrilix.android.ads.AdUtils;
import com.ixrilix.android.ads.GifImage;
import com.ixrilix.android.ads.MaterialLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

final class GifMaterialLoader implements MaterialLoader {
	private final String path;
	final AdViewController owner;

	GifMaterialLoader(AdViewController owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public final Object load() {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			// no local file given: load the material from the ad URL
			if (path == null)
				is = owner.httpClient.openStream(owner.adDataLoader.getText()
						.toString());
			else
				is = new FileInputStream(path);
			baos = new ByteArrayOutputStream();
			int ch;
			// Reads one byte per call until end of stream.
			while ((ch = is.read()) != -1)
				baos.write(ch);
			byte[] bs = baos.toByteArray();
			GifImage img = null;
			// An empty body returns null without decoding; decode also returns null for data that
			// is no image, and neither case sends a message here.
			if (bs != null && bs.length > 0) {
				img = GifImage.decode(bs);
			}
			return img;
		} catch (Exception e) {
			// Failures, such as openStream returning null and the read then throwing, report 18
			// here before null is returned.
			owner.sendMessage(18, "Gif AdMaterial is null");
		} finally {
			AdUtils.closeStream(is);
			AdUtils.closeStream(baos);
		}
		return null;
	}
}
