/*
 * When the shrink step ends, posts the final 0.8-to-1.0 grow step for the same view, reached
 * through the runnable's ScaleAnimator owner.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.Animation;

final class ScaleShrinkEndListener implements Animation.AnimationListener {
	final ScaleShrinkRunnable owner;

	ScaleShrinkEndListener(ScaleShrinkRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.owner.view.post(new ScaleGrowRunnable(owner.owner));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
