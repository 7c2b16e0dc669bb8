/*
 * Runs queryLine for main.lineName off the UI thread. Both outcomes post message 0; on failure it
 * first sets networkError, so LineResultHandler shows the network toast.
 */
package com.PelteRex;

final class SearchThread extends Thread
{
	final SearchClickListener clickListener;
	SearchThread(SearchClickListener clickListener)
	{
		super();
		this.clickListener = clickListener;
	}
	@Override
	public final void run()
	{
		if (this.clickListener.activity.queryLine(this.clickListener.activity.lineName))
		{
			this.clickListener.activity.handler.sendEmptyMessage(0);
			return;
		}
		else
		{
			this.clickListener.activity.networkError = true;
			this.clickListener.activity.handler.sendEmptyMessage(0);
		}
	}
}
