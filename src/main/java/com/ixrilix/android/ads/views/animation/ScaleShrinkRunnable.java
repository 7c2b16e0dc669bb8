/*
 * Middle zoom step: shrinks the view from 1.4 to 0.8 of its size over 500 ms about its center,
 * starting where the first step stopped, then chains the grow step.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;

final class ScaleShrinkRunnable implements Runnable {
	final ScaleAnimator owner;

	ScaleShrinkRunnable(ScaleAnimator owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		ScaleAnimation animation = new ScaleAnimation(1.4F, 0.8F, 1.4F, 0.8F,
				1, 0.5F, 1, 0.5F);
		animation.setDuration(500L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new ScaleShrinkEndListener(this));
		owner.view.startAnimation(animation);
	}
}
