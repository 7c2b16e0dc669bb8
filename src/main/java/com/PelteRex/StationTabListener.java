/*
 * On each tab change it may start a TabQueryThread behind a progress dialog. It then repaints
 * every tab indicator with the selected or unselected drawable and titles the screen with the line
 * name plus the time or the content.
 */
package com.PelteRex;

import android.view.View;
import android.widget.TabHost;

final class StationTabListener implements TabHost.OnTabChangeListener
{
	final station station;
	StationTabListener(station paramActivity)
	{
		this.station = paramActivity;
	}
	@Override
	public final void onTabChanged(String tabId)
	{
		if (this.station.direction != 2 && tabId == "2")
		{
			station.showProgressDialog(this.station);
			new TabQueryThread(this, tabId).start();
		}
					
		for (int i = 0; i < this.station.tabWidget.getChildCount(); i++)
		{
			View view = this.station.tabWidget.getChildAt(i);
			
			if (this.station.tabHost.getCurrentTab() == i)
				view.setBackgroundDrawable(this.station.getResources().getDrawable(R.drawable.aaa));
			else
				view.setBackgroundDrawable(this.station.getResources().getDrawable(R.drawable.bbb));
		}	
		
		// Integer.valueOf throws NumberFormatException for a tab id that is not a decimal number,
		// so tab ids must stay numeric.
		switch(Integer.valueOf(tabId)) {
		case 1:
			this.station.setTitle(this.station.lineName + "路: " + this.station.time);
			break;
		default:
			this.station.setTitle(this.station.lineName + "路: " + this.station.content);
		}	
	}
}
