/*
 * Shows live arrival information for one stop. onCreate reads the line, station and direction from
 * GlobalValue, shows a spinner and starts ArrivalInfoThread. That thread calls loadArrivalInfo and
 * reports to ArrivalHandler, which reads arriveInfos on the UI thread. The refresh button restarts
 * the screen to fetch again.
 */
package com.PelteRex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class buslocation extends Activity 
{
	ProgressDialog progressDialog = null;
	Handler handler = null;
	private String lineId = "";
	private String upOrDown = "";
	private String stationId ="";
	List arriveInfos = null;
	
	/**
	 * Fetches the arrival page for the stored line, stop and direction and keeps only the line
	 * after the first one containing the text div. That line is split on full-width semicolons
	 * into arriveInfos. Any exception returns false, including a page without the div: its single
	 * empty entry has no full-width colon, so reading index 1 below throws.
	 */
	final boolean loadArrivalInfo()
	{
		InputStream stream = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(
					"http://wap.busditu.com/BusArriveInfo.aspx?lineId=" + this.lineId + "&stationId=" + this.stationId + "&isUpOrDown=" + upOrDown);
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			stream = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
			StringBuilder builder = new StringBuilder();
			while (true)
			{
				String line = reader.readLine();
				if (line == null)
					break;
				if (line.contains(" <div class=\"text\">"))
				{
					line = reader.readLine();
					builder.append(line);
					break;
				}
			}
			String parsedArrivalTime = builder.toString(); 
			//按全角分号拆分到站信息
			this.arriveInfos = new ArrayList();
			for(String string: parsedArrivalTime.split("；"))
			{
				this.arriveInfos.add(string);
			}
			//解析第一条记录，去掉冒号前面的内容
			String[] tempString = this.arriveInfos.get(0).toString().split("：");
			this.arriveInfos.set(0,tempString[1].trim());//去掉左右两边的空格
			return true;
		}
		catch (Exception ex)
		{
			//不出现异常的情况下，最终所有的纯文本都放在arriveInfos中
			return false;
		} 
		finally
		{
			// A failed close also returns false, which overrides the true already returned from
			// the try block.
			if (stream != null)
				try
				{
					stream.close();
				}
				catch (IOException ex2)
				{
					return false;
				}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buslocation);
		// These fields must be set before ArrivalInfoThread starts, because loadArrivalInfo builds
		// its query from them.
		this.lineId = ((GlobalValue)this.getApplication()).getLineId();
		this.upOrDown = ((GlobalValue)this.getApplication()).getUpOrDown();
		this.stationId = ((GlobalValue)this.getApplication()).getStationId();
		setTitle("实时到站信息");
		
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setTitle("正在处理数据...");
		this.progressDialog.setMessage("请稍后...");
	    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMax(100);
        this.progressDialog.show();
		
        // The handler is created before the thread starts, so the thread never posts to a null
        // handler.
        this.handler = new ArrivalHandler(this);
        new ArrivalInfoThread(this).start();
        
		Button refleshButton = (Button)this.findViewById(R.id.btnReflesh);
		 
	 	refleshButton.setOnTouchListener(new RefreshTouchListener(this)); 	
		
	 	refleshButton.setOnClickListener(new RefreshClickListener(this));	
	}    		
}
