/*
 * Starts a chained zoom on a content view about its own center (relative pivot 0.5): scale 0 to
 * 1.4 in 700 ms, then 1.4 to 0.8 in 500 ms, then 0.8 to 1.0 in 300 ms.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.ixrilix.android.ads.views.ContentView;

public final class ScaleAnimator {
	ContentView view;

	public ScaleAnimator(ContentView view) {
		this.view = view;
	}

	public final void start() {
		ScaleAnimation animation = new ScaleAnimation(0.0F, 1.4F, 0.0F, 1.4F,
				1, 0.5F, 1, 0.5F);
		animation.setDuration(700L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new ScaleEndListener(this));
		view.startAnimation(animation);
	}
}
