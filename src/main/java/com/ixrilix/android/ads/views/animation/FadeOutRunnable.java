/*
 * Middle fade step: dims the view from 0.8 to 0.2 alpha over 500 ms, starting where the first step
 * left it, and hands off to the fade-in step when it ends.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

final class FadeOutRunnable implements Runnable {
	final FadeAnimator owner;

	FadeOutRunnable(FadeAnimator owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		AlphaAnimation animation = new AlphaAnimation(0.8F, 0.2F);
		animation.setDuration(500L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new FadeOutEndListener(this));
		owner.view.startAnimation(animation);
	}
}
