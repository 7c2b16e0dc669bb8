/*
 * Last fade step: brings the view from 0.2 to full opacity over 300 ms, with fill-after keeping it
 * opaque; it attaches no listener, so the chain stops here.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

final class FadeInRunnable implements Runnable {
	final FadeAnimator owner;

	FadeInRunnable(FadeAnimator owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		AlphaAnimation animation = new AlphaAnimation(0.2F, 1.0F);
		animation.setDuration(300L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		owner.view.startAnimation(animation);
	}
}
