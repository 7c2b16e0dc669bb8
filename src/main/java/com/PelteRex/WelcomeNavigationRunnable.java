/*
 * Leaves the welcome screen for the search screen and finishes welcome, so pressing back does not
 * return to it.
 */
package com.PelteRex;

import android.content.Intent;

final class WelcomeNavigationRunnable implements Runnable
{
	final welcome welcome;
	WelcomeNavigationRunnable(welcome paramActivity)
	{
		this.welcome = paramActivity;
	}
	@Override
	public final void run()
	{
		Intent localIntent = new Intent();
		localIntent.setClass(this.welcome, main.class);
		this.welcome.startActivity(localIntent);
		this.welcome.finish();
	}
}
