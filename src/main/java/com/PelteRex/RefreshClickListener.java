/*
 * Refreshes the arrival screen by starting a new buslocation and finishing this one, so onCreate
 * runs again and fetches from GlobalValue anew.
 */
package com.PelteRex;

import android.content.Intent;
import android.view.View;

final class RefreshClickListener implements View.OnClickListener
{
	final buslocation activity;
	RefreshClickListener(buslocation paramActivity)
	{
		this.activity = paramActivity;
	}
	@Override
	public final void onClick(View paramView)
	{
		Intent localIntent = new Intent();
		localIntent.setClass(this.activity, buslocation.class);
		this.activity.startActivity(localIntent);
		this.activity.finish();
	}
}
