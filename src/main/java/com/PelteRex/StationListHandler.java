/*
 * Pairs with TabQueryThread, which posts 0 after station.loadStations succeeds and 1 after it
 * fails. Both branches close the station screen's progress dialog.
 */
package com.PelteRex;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Message 0 fills the down list from stationNameRet and sets the travel-info title; anything
 * else shows a network error toast.
 */
final class StationListHandler extends Handler
{
	final station station;
	StationListHandler(station paramActivity)
    {
		super();
		this.station = paramActivity;
    }
	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if (msg.what == 0)
		{
			SimpleAdapter listItemAdapter;
			ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map;
			// Each name becomes one row keyed ItemTitle2, bound to that id in list_items2. A row's
			// position is its index in stationNameRet. DownDirectionItemClickListener uses the
			// same position to index stationIdRet.
			for(String src : this.station.stationNameRet)
			{
				map = new HashMap<String, String>();
				map.put("ItemTitle2", src);
				listItems.add(map);
			}
			listItemAdapter = new SimpleAdapter(this.station, listItems, R.layout.list_items2, new String[]{"ItemTitle2"}, new int[] {R.id.ItemTitle2});
			this.station.downListView.setAdapter(listItemAdapter);
			// The down tab's title uses content, the same text StationTabListener shows for any
			// tab other than 1.
			this.station.setTitle(this.station.lineName + "路: " + this.station.content);//添加行驶信息
			this.station.progressDialog.dismiss();
		}
		else
		{
			Toast toast = Toast.makeText(this.station, "请检查您的网络连接！", Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
			this.station.progressDialog.dismiss();
		}
    }
}
