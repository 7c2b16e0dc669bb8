/*
 * Opens the arrival screen for a stop tapped in the up list. It stores the stationId entry at the
 * tapped position and direction "1" in GlobalValue, where buslocation.onCreate reads them.
 */
package com.PelteRex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class UpDirectionItemClickListener implements AdapterView.OnItemClickListener
{
	final station station;
    UpDirectionItemClickListener(station paramActivity)
    {
    	this.station = paramActivity;
    }
    @Override
    public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
    {
    	((GlobalValue)station.getApplication()).setStationId(station.stationId[paramInt]);
		((GlobalValue)station.getApplication()).setUpOrDown("1");
	
    	Intent intent = new Intent();
		intent.setClass(station, buslocation.class);
		station.startActivity(intent);
    }
}
