/*
 * A ViewCallback built from an AdViewController, a Context and ad data; display reads the
 * controller's ad listener along with the stored context and data, and ignores its result
 * argument.
 */
package com.ixrilix.android.ads.banner;

import android.content.Context;

import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.ViewCallback;

final class InterstitialShowTask implements ViewCallback {
	private final Context context;
	final AdViewController owner;
	private final Object adData;

	InterstitialShowTask(AdViewController owner, Context context, Object adData) {
		this.owner = owner;
		this.context = context;
		this.adData = adData;
	}

	@Override
	public final void display(Object result) {
		AdListener data = owner.adListener;
		Context context = this.context;
		Object adData = this.adData;
	}
}
