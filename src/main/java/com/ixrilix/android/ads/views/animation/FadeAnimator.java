/*
 * Starts a chained fade on a content view: alpha 0 to 0.8 in 700 ms, then 0.8 to 0.2 in 500 ms,
 * then 0.2 to 1.0 in 300 ms, 1.5 s in all.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.ixrilix.android.ads.views.ContentView;

public final class FadeAnimator {
	ContentView view;

	public FadeAnimator(ContentView view) {
		this.view = view;
	}

	public final void start() {
		AlphaAnimation animation = new AlphaAnimation(0.0F, 0.8F);
		animation.setDuration(700L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new FadeEndListener(this));
		view.startAnimation(animation);
	}
}
