/*
 * Search screen. onCreate wires the search button, adds an ad view and starts an update check
 * whose handler stays in the handler field until a search replaces it. queryLine runs on
 * SearchThread and fills stationNames, stationIds, lineId and arriveTime for LineResultHandler.
 * The back key asks for confirmation before killing the process.
 */
package com.PelteRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.PelteRex.update.AppUpdater;
import com.ixrilix.android.ads.views.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class main extends Activity {
	
	Button searchButton = null;
	ProgressDialog progressDialog = null;
	String lineId;
	Handler handler = null;
	String lineName = "";
	String arriveTime = "";
	boolean noResult = false;
	boolean networkError = false;
	EditText lineInput = null;
	private String html;
	private InputStream stream = null;
	private LinearLayout adLayout;
	String[] stationNames;
	String[] stationIds;	
	

	/**
	 * Downloads the line page with 5-second connect and read timeouts and scans it line by line.
	 * Station-link lines contribute their text after the first semicolon. The isUpOrDown=2 line
	 * gives lineId, and the travel paragraph gives arriveTime. Returns true with noResult set when
	 * no station lines are found, and false on any exception or failed close.
	 */
	final boolean queryLine(String line)
	{
		try
		{
			HttpParams originParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(originParams, 5000);
			HttpConnectionParams.setConnectionTimeout(originParams, 5000);
			HttpClient httpClient = new DefaultHttpClient(originParams);
			HttpPost request = new HttpPost("http://wap.busditu.com/buslineStation.aspx?action=queryline&linename=" + URLEncoder.encode(line, "UTF-8"));
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			stream = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
			StringBuilder builder = new StringBuilder();

			while (true)
			{
				String text = reader.readLine();
				if (text == null)
					break;	
				
				if (!text.contains("StationsInfo.aspx?action=seachbusStation&amp"))
				{
					if (text.contains("?isUpOrDown=2"))
					{
						
						// Takes the third ';' field up to its first double quote, then the text
						// after '='. For example, "a;b;k=12\">x" gives lineId 12.
						String[] temp1 = text.split(";");
						String[] temp2 = temp1[2].split("\"");
						String[] temp3 = temp2[0].split("=");
						this.lineId = temp3[1];
						continue;
					}
					if(text.contains("<p class=\"tra\">"))//截取行驶路程时间和单程票价。
					{
						
						// Takes the third '>'-separated piece and drops "</p". For example, <p
						// class="tra"><span>t</p> gives t.
						arriveTime = text.split(">")[2].replace("</p", "");
					}
				}
				else
				{
				  String[] result = text.split(";");
				  builder.append(result[1] + "\n");
				}
			}

			// Dropping '>' and the closing tags and turning '=' into a double quote leaves each
			// entry with its id in quote field 1 and its name in field 2.
			html = builder.toString().replace(">", "").replace("</a", "").replace("</p", "").replace("=", "\"");

			// An empty scan still returns true, so SearchThread posts 0 without networkError and
			// LineResultHandler shows the no-result toast.
			if (html.equals(""))
			{
				this.noResult = true;
				this.searchButton.setClickable(true);
				return true;
			}

			String[] parseHtml = html.split("\n");
			String[] tempStrs;
			
			this.stationNames = new String[parseHtml.length];
			this.stationIds = new String[parseHtml.length];	
			int idx = 0;
			for (String station : parseHtml)
			{
				// For example, x=7">Name</a> becomes x"7"Name, giving id 7 and name Name. An entry
				// with fewer than three fields throws, and queryLine returns false.
				tempStrs = station.split("\"");
				this.stationNames[idx] = tempStrs[2];
				this.stationIds[idx] = tempStrs[1];
				idx++;	
			}
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
		finally
		{
			try
			{
				// stream is a field; setting it to null after closing keeps a later query from
				// closing it again.
				if (this.stream != null)
				{
					stream.close();
					stream = null;
				}
			} catch (IOException e) {
				return false;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.main);
		setTitle("输入线路");		
		
        this.adLayout = (LinearLayout) findViewById(R.id.adViewLayout); 
        AdView mAdView = new AdView(getApplicationContext(), "YOUR_AD_SPACE_ID");
        this.adLayout.addView(mAdView);  
        //AdChina配置代码
		com.ixrilix.android.ads.AdSetup.useServerRefreshTime();
		com.ixrilix.android.ads.AdSetup.allowAllAnimations();
		com.ixrilix.android.ads.AdSetup.useSdkAdServer();
		com.ixrilix.android.ads.AdSetup.useDefaultRefreshTime();
		com.ixrilix.android.ads.AdSetup.stopRefreshAtZero();
		com.ixrilix.android.ads.AdSetup.init(this);
		
		this.searchButton = ((Button)findViewById(R.id.button1));
		this.searchButton.setOnTouchListener(new SearchTouchListener(this));
	 	this.searchButton.setOnClickListener(new SearchClickListener(this));
	 	AppUpdater appupdater = new AppUpdater(this);
        try
        {
        	// Set before UpdateCheckThread starts, because that thread posts to main.handler.
        	this.handler = new UpdateCheckHandler(this, appupdater);
			new UpdateCheckThread(this, appupdater).start();
	 	}
	 	catch (Exception localException)
	 	{
	 	}
	 	System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press of back opens the exit dialog; a repeated back is consumed,
		// and other keys keep their usual handling.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0)
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		localBuilder.setMessage("确定要退出吗?");
		localBuilder.setTitle("提示");
		localBuilder.setPositiveButton("确认", new ExitConfirmListener(this));
		localBuilder.setNegativeButton("取消", new CancelListener(this));
		localBuilder.create().show();
		return true;
	}
}
