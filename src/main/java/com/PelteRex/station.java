/*
 * Shows the stations of one bus line in two tabs, one per travel direction. onCreate fills the
 * first tab from station names passed in the launching intent and wires tab and item listeners
 * that receive this activity. loadStations fetches one direction's page over HTTP. It scrapes
 * station names and ids into stationNameRet and stationIdRet, puts a description line into
 * content, and records the direction. showProgressDialog sets up a spinner and the handler for the
 * result.
 */
package com.PelteRex;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class station extends TabActivity {

	/**
	 * Set only after a successful loadStations, to the parsed upOrDown value.
	 */
	int direction = 0;
	private Intent myIntent;
	private String stationName[] = null;
	String stationId[] = null;
	String stationNameRet[] = null;
	String stationIdRet[] = null;
	private String lineId = "";
	private ListView upListView = null;
	ListView downListView = null;
	TabWidget tabWidget = null;
	TabHost tabHost = null;
	ProgressDialog progressDialog = null;
	Handler handler = null;
	String time = "";
	String content = "";
	String lineName = "";
	
	boolean loaded = false;

	/**
	 * Blocks on network I/O, so it belongs off the UI thread. Returns true only when every station
	 * line parses; any exception yields false, possibly after the Ret arrays were already
	 * replaced.
	 */
	final boolean loadStations(String upOrDown) {
		HttpClient clt = new DefaultHttpClient();
		InputStream inputStream = null;
		boolean success = false;
		try {
			HttpPost post = new HttpPost(
					"http://wap.busditu.com/linedetails.aspx?isUpOrDown="
							+ upOrDown + "&lineid=" + lineId);
			HttpResponse httpresponse = null;
			httpresponse = clt.execute(post);
			inputStream = httpresponse.getEntity().getContent();
			BufferedReader responseReader = new BufferedReader(
					new InputStreamReader(inputStream, "utf-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = responseReader.readLine()) != null) {
				if (line.contains("StationsInfo.aspx?action=seachbusStation&amp")) {
					// Keeps the text after the first semicolon, which follows the &amp entity; for
					// a link ending &amp;sid=12">Main St</a> this is sid=12">Main St</a.
					String[] tmp = line.split(";");
					sb.append(tmp[1]).append("\n");
				} else if (line.contains("<p class=\"tra\">")) {
					// Stores the text between the second and third '>' of the paragraph in the
					// field content; the later local of the same name does not touch it.
					content = line.split(">")[2].replace("</p", "");
				}
			}
			// Strips tag remnants and turns '=' into quotes, so the example entry becomes
			// sid"12"Main St.
			String content = sb.toString().replace(">", "").replace("</a", "")
					.replace("</p", "").replace("=", "\"");
			// With no station lines the string is empty, split yields one empty entry, and tmp[2]
			// below throws, so the method returns false.
			String[] results = content.split("\n");
			stationNameRet = new String[results.length];
			stationIdRet = new String[results.length];
			int k = 0;
			for (String r : results) {
				// Pieces are key, id, name: sid, 12, Main St in the example.
				String[] tmp = r.split("\"");
				stationNameRet[k] = tmp[2];
				stationIdRet[k] = tmp[1];
				k++;
			}
			direction = Integer.valueOf(upOrDown);
			success = true;
		} catch (Exception e) {
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				// A failed close overrides success and reports false.
				return false;
			}
		}
		return success;
	}

	// Shows a spinner while station data is processed and creates the handler for the result
	static void showProgressDialog(station activity) {
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setTitle("正在处理数据...");
		activity.progressDialog.setMessage("请稍后...");
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		activity.progressDialog.setMax(100);
		activity.progressDialog.show();
		activity.handler = new StationListHandler(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station);
		myIntent = this.getIntent();
		stationName = myIntent.getStringArrayExtra("stationName");
		stationId = myIntent.getStringArrayExtra("stationId");
		lineId = myIntent.getStringExtra("lineId");
		time = myIntent.getStringExtra("time");
		// The title uses the line id kept by the application object, not the lineId extra.
		GlobalValue global = (GlobalValue) this.getApplication();
		lineName = global.getLineId();
		this.setTitle(lineName + "路: " + time);
		upListView = (ListView) findViewById(R.id.listViewUp);
		downListView = (ListView) findViewById(R.id.listViewDown);
		// Only the up list gets an adapter in this method; the down list is left without one.
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (String str : stationName) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("ItemTitle", str);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.list_items, new String[] { "ItemTitle" },
				new int[] { R.id.ItemTitle });
		upListView.setAdapter(simpleAdapter);
		tabHost = getTabHost();
		tabWidget = getTabWidget();

		// Tags "1" and "2" map to the up and down lists, and the child indexes used below follow
		// this order of adding.
		tabHost.addTab(tabHost
				.newTabSpec("1")
				.setIndicator("", getResources().getDrawable(R.drawable.up))
				.setContent(R.id.listViewUp));
		tabHost.addTab(tabHost
				.newTabSpec("2")
				.setIndicator("", getResources().getDrawable(R.drawable.down))
				.setContent(R.id.listViewDown));
		tabHost.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg));
		tabHost.setCurrentTab(0);
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.aaa);
		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.bbb);
		tabHost.setOnTabChangedListener(new StationTabListener(this));
		upListView
				.setOnItemClickListener(new UpDirectionItemClickListener(this));
		downListView
				.setOnItemClickListener(new DownDirectionItemClickListener(this));
	}
}
