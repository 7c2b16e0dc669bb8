/*
 * Receives SearchThread's result on the UI thread and decides where the search goes next. On
 * message 0 with main's noResult and networkError both clear, it opens the station screen with the
 * parsed names, ids, line id and travel time. Otherwise it shows a toast for the network error or
 * the empty result. After either path it closes the progress dialog.
 */
package com.PelteRex;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

final class LineResultHandler extends Handler
{
	final main activity;
	LineResultHandler(main paramActivity)
	{
		super();
		this.activity = paramActivity;
	}
	@Override
    public final void handleMessage(Message msg)
    {
		super.handleMessage(msg);
		if (msg.what == 0)
		{
			if (!this.activity.noResult && !this.activity.networkError)
			{
				Intent intent = new Intent();
				intent.putExtra("stationName", this.activity.stationNames);		   
				intent.putExtra("stationId", this.activity.stationIds);
				intent.putExtra("lineId", this.activity.lineId);
				intent.putExtra("time", this.activity.arriveTime);
				intent.setClass(this.activity, station.class);
				this.activity.startActivity(intent);
			}
			else
			{
				if(this.activity.networkError)
				{
					Toast toast = Toast.makeText(this.activity, "请检查您的网络连接！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					Toast toast = Toast.makeText(this.activity, "没有该线路的公交信息", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}

			((main)this.activity).progressDialog.dismiss();
		}
    }
}
