/*
 * A ViewCallback for a VideoAdManager that holds a Context and ad data; display reads the
 * manager's request holder along with the stored context and data, and ignores its result
 * argument.
 */
package com.ixrilix.android.ads.banner;

import android.content.Context;

import com.ixrilix.android.ads.AdRequestHolder;
import com.ixrilix.android.ads.ViewCallback;

final class ShowVideoTask implements ViewCallback {
	private final Context context;
	final VideoAdManager owner;
	private final Object adData;

	ShowVideoTask(VideoAdManager owner, Context context, Object adData) {
		this.owner = owner;
		this.context = context;
		this.adData = adData;
	}

	@Override
	public final void display(Object result) {
		AdRequestHolder listener = owner.adRequestHolder;
		Context context = this.context;
		Object adData = this.adData;
	}
}
