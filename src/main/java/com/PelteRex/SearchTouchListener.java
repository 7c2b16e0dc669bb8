/*
 * Swaps the search button's background between the pressed and normal drawables on touch down and
 * up. Returning false lets the click listener still fire.
 */
package com.PelteRex;

import android.view.MotionEvent;
import android.view.View;

final class SearchTouchListener implements View.OnTouchListener
{
	final main activity;
	SearchTouchListener(main paramActivity)
	{
		this.activity = paramActivity;
	}
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent)
	{
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
		{
			view.setBackgroundResource(R.drawable.search_press);
		} 
		else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			view.setBackgroundResource(R.drawable.search_normal);
		} 
		return false;
	}
}
