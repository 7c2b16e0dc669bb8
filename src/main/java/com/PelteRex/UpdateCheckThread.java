/*
 * Asks AppUpdater off the UI thread whether an update exists. It posts message 0 to main's handler
 * only when one does.
 */
package com.PelteRex;

import com.PelteRex.update.AppUpdater;

final class UpdateCheckThread extends Thread
{
	final main activity;
	UpdateCheckThread(main paramActivity, final AppUpdater appUpdater)
	{
		super();
		this.activity = paramActivity;
		this.task = appUpdater;
	}
	@Override
	public final void run()
	{
		if (this.task.hasUpdate())
			this.activity.handler.sendEmptyMessage(0);
	}
	private final AppUpdater task;
}
