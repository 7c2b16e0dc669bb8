package com.ixrilix.android.ads.banner;

import com.ixrilix.android.ads.AdUtils;
import com.ixrilix.android.ads.MaterialLoader;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Loads JPG or PNG material either from a local file or, when no path is given, from the
 * controller's ad URL, and decodes it into a Bitmap; null when that fails.
 */
final class BitmapMaterialLoader implements MaterialLoader {
	private final String path;
	final AdViewController owner;

	BitmapMaterialLoader(AdViewController owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public final Object load() {
		InputStream is = null;
		try {
			if (path == null)
				is = owner.httpClient.openStream(owner.adDataLoader.getText().toString());
			else
				is = new FileInputStream(path);
			// If openStream gave null, decoding either returns null or throws; both paths end as a
			// null result.
			return AdUtils.decodeBitmap(is);
		} catch (Exception e) {
			// Any failure gives null, including a missing local file or an unreadable body.
			return null;
		} finally {
			AdUtils.closeStream(is);
		}
	}
}
