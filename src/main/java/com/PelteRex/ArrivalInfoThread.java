/*
 * Runs loadArrivalInfo off the UI thread and reports to the activity's handler: message 0 on
 * success, message 1 on failure.
 */
package com.PelteRex;

final class ArrivalInfoThread extends Thread
{
	final buslocation activity;
	ArrivalInfoThread(buslocation paramActivity)
	{
		super();
		activity = paramActivity;
	}
	@Override
	public final void run()
	{
		boolean res = this.activity.loadArrivalInfo();
		if(res)
		{
			this.activity.handler.sendEmptyMessage(0);
		}
		else
		{
			this.activity.handler.sendEmptyMessage(1);
		}
	}
}
