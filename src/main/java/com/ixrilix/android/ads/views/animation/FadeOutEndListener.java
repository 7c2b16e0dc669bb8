/*
 * When the 0.8-to-0.2 step ends, posts the final fade-in step on the same view, reached through
 * the runnable's own FadeAnimator owner.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.Animation;

final class FadeOutEndListener implements Animation.AnimationListener {
	final FadeOutRunnable owner;

	FadeOutEndListener(FadeOutRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.owner.view.post(new FadeInRunnable(owner.owner));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
