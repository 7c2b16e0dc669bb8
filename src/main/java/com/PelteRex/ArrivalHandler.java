/*
 * Turns ArrivalInfoThread's result into UI on the thread that created the handler. Message 0 shows
 * the arrival entries as a list; any other value shows a network-error toast. Both paths close the
 * activity's progress dialog.
 */
package com.PelteRex;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

final class ArrivalHandler extends Handler
{
	final buslocation activity;
	ArrivalHandler(buslocation paramActivity)
	{
		this.activity = paramActivity;
	}
	@Override
    public final void handleMessage(Message msg)
    {
		super.handleMessage(msg);
		if (msg.what == 0)
		{
			ListView listView = (ListView) activity.findViewById(R.id.locationDetails);
			SimpleAdapter mSchedule2;
			ArrayList<HashMap<String, String>> mylist2 = new ArrayList<HashMap<String,String>>();
			HashMap<String, String> map2;
			// Each row map holds one key, ItemTitle3, which the adapter binds to the view with the
			// same id. Rows keep the order of arriveInfos, which loadArrivalInfo has filled before
			// it sends message 0.
			for(int i = 0; i < activity.arriveInfos.size(); i++)
			{
				map2 = new HashMap<String, String>(); 
				map2.put("ItemTitle3", (String) activity.arriveInfos.get(i));   
				mylist2.add(map2);  
			}
		 	
	 	    mSchedule2 = new SimpleAdapter(activity,   
	 	    		mylist2,//数据源   
                    R.layout.buslocation_list_items,//xml实现   
                    new String[] {"ItemTitle3"}, 
                    new int[] {R.id.ItemTitle3});
			listView.setAdapter(mSchedule2); 
			activity.progressDialog.dismiss();
		}
		else
		{
			Toast toast = Toast.makeText(activity, "请检查您的网络连接！", Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
			this.activity.progressDialog.dismiss();
		}
    }
}
