package com.PelteRex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Same as the up list, but the id comes from stationIdRet and direction "2", matching the down
 * tab.
 */
final class DownDirectionItemClickListener implements AdapterView.OnItemClickListener
{
	final station station;
	DownDirectionItemClickListener(station paramActivity)
    {
    	this.station = paramActivity;
    }
    @Override
    public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
    {
    	((GlobalValue)station.getApplication()).setStationId(station.stationIdRet[paramInt]);
		((GlobalValue)station.getApplication()).setUpOrDown("2");
	
    	Intent intent = new Intent();
		intent.setClass(station, buslocation.class);
		station.startActivity(intent);
    }
}
