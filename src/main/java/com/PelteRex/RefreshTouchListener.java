/*
 * Swaps the refresh button's background to the pressed drawable on touch down and back to the
 * normal one on touch up.
 */
package com.PelteRex;

import android.view.MotionEvent;
import android.view.View;

final class RefreshTouchListener implements View.OnTouchListener
{
	final buslocation activity;
	RefreshTouchListener(buslocation paramActivity)
	{
		this.activity = paramActivity;
	}
	@Override
	public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
	{
		if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
			paramView.setBackgroundResource(R.drawable.refresh_press);
		else if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
			paramView.setBackgroundResource(R.drawable.refresh_normal);
		// Returning false leaves the event unconsumed, so the button still handles it and its
		// click listener fires.
		return false;
	}
}
