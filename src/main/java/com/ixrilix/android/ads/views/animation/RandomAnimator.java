/*
 * Plays one randomly chosen entrance animation on a content view: a flip, a horizontal or vertical
 * bouncing slide, a fade or a scale. The allowed types are read once from the device mask into a
 * static list, and each call picks one of its entries at random.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.AccelerateInterpolator;

import com.ixrilix.android.ads.AdDeviceInfo;
import com.ixrilix.android.ads.views.ContentView;

import java.util.ArrayList;

public final class RandomAnimator {

	private static ArrayList animationTypes;

	public static void animate(ContentView view) {
		// The list is built on the first call only, so later changes to the mask are not picked
		// up.
		if (animationTypes == null) {
			animationTypes = new ArrayList();
			// bit mask of enabled animation types; all of them when unset
			int type = AdDeviceInfo.getAnimationMask();
			// A zero or negative mask counts as unset; 31 has all five type bits set.
			if (type <= 0)
				type = 31;
			if ((type & 0x1) > 0)
				animationTypes.add(Integer.valueOf(1));
			if ((type & 0x2) > 0)
				animationTypes.add(Integer.valueOf(2));
			if ((type & 0x4) > 0)
				animationTypes.add(Integer.valueOf(4));
			if ((type & 0x8) > 0)
				animationTypes.add(Integer.valueOf(8));
			if ((type & 0x10) > 0)
				animationTypes.add(Integer.valueOf(16));
		}
		// A mask with none of the five bits set, such as 32, leaves the list empty, and then no
		// animation runs.
		if (animationTypes.size() == 0)
			return;
		// For example, with three types and a Math.random() of 0.12345, 1234 % 3 picks index 1.
		int index = (int) (Math.random() * 10000.0D)
				% animationTypes.size();
		index = ((Integer) animationTypes.get(index)).intValue();
		switch (index) {
		case 1:
			float centerX;
			// Before layout the view width is 0, so the screen width is used instead.
			if (view.getWidth() != 0)
				centerX = view.getWidth() / 2.0F;
			else
				centerX = view.getContext().getResources().getDisplayMetrics().widthPixels / 2.0F;
			float centerY = view.getHeight() / 2.0F;
			FlipAnimation flip = new FlipAnimation(0.0F, 90.0F, centerX,
					centerY, true);
			flip.setDuration(750L);
			flip.setFillAfter(true);
			flip.setInterpolator(new AccelerateInterpolator());
			flip.setAnimationListener(new FlipAnimationListener(view, centerX,
					centerY));
			view.startAnimation(flip);
			break;
		case 2:
			try {
				int width = 0;
				if (view.getWidth() != 0)
					width = view.getWidth();
				else
					width = view.getContext().getResources().getDisplayMetrics().widthPixels;
				SlideDirection direction = SlideDirection.EHorizontal;
				SlideAnimation slider = new SlideAnimation(direction,
						new int[] { width, -60, 50, -40, 30, 0 });
				slider.setDuration(1500L);
				slider.setFillAfter(true);
				slider.setInterpolator(new AccelerateInterpolator());
				view.startAnimation(slider);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				int height = 0;
				if (view.getHeight() != 0)
					height = view.getHeight();
				else
					height = (int) (view.getContext().getResources().getDisplayMetrics().widthPixels * 3.0F / 20.0F);
				SlideDirection direction = SlideDirection.EVertical;
				SlideAnimation slider = new SlideAnimation(direction,
						new int[] { -height, 40, -30, 20, -10, 0 });
				slider.setDuration(1500L);
				slider.setFillAfter(true);
				slider.setInterpolator(new AccelerateInterpolator());
				view.startAnimation(slider);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 8:
			new FadeAnimator(view).start();
			break;
		case 16:
			new ScaleAnimator(view).start();
		}
	}
}
