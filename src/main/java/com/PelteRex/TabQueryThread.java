/*
 * Loads the stations for the tab given by index off the UI thread. It posts 0 to the station
 * screen's handler on success, or sets loaded and posts 1 on failure.
 */
package com.PelteRex;

final class TabQueryThread extends Thread
{
	final StationTabListener tabListener;
    TabQueryThread(StationTabListener tabListener, String index)
    {
    	super();
    	this.tabListener = tabListener;
    	this.index = index;
    }
    @Override
    public final void run()
    {
    	if (this.tabListener.station.loadStations(this.index))
    	{
    		this.tabListener.station.handler.sendEmptyMessage(0);
    	}
    	else 
    	{
    		this.tabListener.station.loaded = true;
    		this.tabListener.station.handler.sendEmptyMessage(1);
		}
    }
    private final String index;
}
