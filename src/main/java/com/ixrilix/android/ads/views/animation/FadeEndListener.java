/*
 * When the first fade step ends, posts the 0.8-to-0.2 step to the view's message queue, so it
 * starts after the current animation callback has returned.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.Animation;

final class FadeEndListener implements Animation.AnimationListener {
	final FadeAnimator owner;

	FadeEndListener(FadeAnimator owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.view.post(new FadeOutRunnable(owner));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
