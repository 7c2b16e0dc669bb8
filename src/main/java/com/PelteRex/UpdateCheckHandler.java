package com.PelteRex;

import android.os.Handler;
import android.os.Message;

import com.PelteRex.update.AppUpdater;

/**
 * Shows the update dialog when UpdateCheckThread reports that an update is available (message 0).
 */
final class UpdateCheckHandler extends Handler
{
	/**
	 * activity is kept but never read here; only the AdUpdater task is used.
	 */
	final main activity;
	UpdateCheckHandler(main paramActivity, final AppUpdater appUpdater)
	{
		super();
		this.activity = paramActivity;
		this.task = appUpdater;
	}
	@Override
    public final void handleMessage(Message msg)
    {
		super.handleMessage(msg);
		// Only message 0 means an update exists; any other code is ignored.
		if (msg.what == 0)
		{
			this.task.showUpdateDialog();
		}
    }
	private final AppUpdater task;
}
