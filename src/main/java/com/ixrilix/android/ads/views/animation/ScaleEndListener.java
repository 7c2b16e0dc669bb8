/*
 * When the 0-to-1.4 zoom ends, posts the 1.4-to-0.8 shrink step to the view's queue, so it starts
 * after this callback returns.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.Animation;

final class ScaleEndListener implements Animation.AnimationListener {
	final ScaleAnimator owner;

	ScaleEndListener(ScaleAnimator owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.view.post(new ScaleShrinkRunnable(owner));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
