/*
 * Last zoom step: grows the view from 0.8 to its normal size over 300 ms about its center and
 * keeps that size afterwards; it attaches no listener, so the chain ends.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;

final class ScaleGrowRunnable implements Runnable {
	final ScaleAnimator owner;

	ScaleGrowRunnable(ScaleAnimator owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		ScaleAnimation animation = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F,
				1, 0.5F, 1, 0.5F);
		animation.setDuration(300L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		owner.view.startAnimation(animation);
	}
}
