/*
 * Second half of a flip: the view, now edge-on, turns from -90 to 0 degrees over 750 ms, with
 * depth shrinking from 310 to 0 at a decelerating pace, and ends face-on.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.DecelerateInterpolator;

import com.ixrilix.android.ads.views.ContentView;

final class FlipBackRunnable implements Runnable {
	final FlipAnimationListener owner;
	private final float x;
	private final float y;
	private final ContentView view;

	FlipBackRunnable(FlipAnimationListener owner, float x, float y,
			ContentView view) {
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.view = view;
	}

	@Override
	public final void run() {
		FlipAnimation flip = new FlipAnimation(-90.0F, 0.0F, x, y, false);
		flip.setDuration(750L);
		flip.setFillAfter(true);
		flip.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(flip);
	}
}
