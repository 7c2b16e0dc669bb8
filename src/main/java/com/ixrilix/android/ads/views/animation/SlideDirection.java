/*
 * The two axes a SlideAnimation can move along; vertical offsets are negated.
 */
package com.ixrilix.android.ads.views.animation;

public enum SlideDirection {
	EHorizontal, EVertical;
}
