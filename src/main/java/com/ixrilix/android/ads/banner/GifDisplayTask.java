/*
 * Shows a loaded GIF in the given view once material loading completes, then reports to the
 * AdViewController as message 17 on success or 18 when the result is null.
 */
package com.ixrilix.android.ads.banner;

import android.view.View;
import android.widget.ImageView;

import com.ixrilix.android.ads.GifImage;
import com.ixrilix.android.ads.ViewCallback;
import com.ixrilix.android.ads.views.GifImageView;
import com.ixrilix.android.ads.views.ViewHelperCallback;

final class GifDisplayTask implements ViewCallback {
	final AdViewController owner;
	private final View view;
	private final ViewHelperCallback listener;

	GifDisplayTask(AdViewController owner, View view,
			ViewHelperCallback listener) {
		this.owner = owner;
		this.view = view;
		this.listener = listener;
	}

	@Override
	public final void display(Object result) {
		if (result != null) {
			// The view must be a GifImageView and a non-null result a GifImage, or these casts
			// throw ClassCastException.
			GifImageView gifView = (GifImageView) view;
			gifView.reset();
			gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			gifView.setGif((GifImage) result);
			if (listener != null)
				listener.onShown();
			owner.sendMessage(17, "Displayd FullScreen Ad");
		} else {
			owner.sendMessage(18, "Gif AdMaterial is null");
		}
	}
}
