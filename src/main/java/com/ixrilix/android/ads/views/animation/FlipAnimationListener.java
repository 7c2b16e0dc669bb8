/*
 * Ends the first half of a flip: when the 0-to-90-degree turn finishes, posts a FlipBackRunnable
 * that turns the same view from -90 back to 0 about the same center.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.Animation;

import com.ixrilix.android.ads.views.ContentView;

final class FlipAnimationListener implements Animation.AnimationListener {
	private final ContentView view;
	private final float x;
	private final float y;

	FlipAnimationListener(ContentView view, float x, float y) {
		this.view = view;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		view.post(new FlipBackRunnable(this, x, y, view));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
