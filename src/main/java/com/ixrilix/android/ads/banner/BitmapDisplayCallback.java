/*
 * The main-thread end of a JPG or PNG load: AdExecutor hands over what BitmapMaterialLoader
 * returned, a Bitmap or null, and display shows it and reports the outcome to the owning
 * AdViewController through sendMessage, 17 when shown and 18 when not.
 */
package com.ixrilix.android.ads.banner;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ixrilix.android.ads.ViewCallback;
import com.ixrilix.android.ads.views.ViewHelperCallback;

/**
 * Shows a loaded JPG or PNG in the given view, which must be an ImageView or the cast fails.
 */
final class BitmapDisplayCallback implements ViewCallback {
	final AdViewController owner;
	private final View view;
	private final ViewHelperCallback listener;

	BitmapDisplayCallback(AdViewController owner, View view, ViewHelperCallback listener) {
		this.owner = owner;
		this.view = view;
		this.listener = listener;
	}

	@Override
	public final void display(Object result) {
		if (result != null) {
			ImageView imageView = (ImageView) view;
			// FIT_CENTER keeps the image's ratio and centres it inside the view.
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap((Bitmap) result);
			// The listener is optional; with none, only the message goes out.
			if (listener != null)
				listener.onShown();
			owner.sendMessage(17, "Displayd FullScreen Ad");
		} else {
			owner.sendMessage(18, "Img AdMaterial is null");
		}
	}
}
