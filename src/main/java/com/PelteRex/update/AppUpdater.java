/*
 * Holds the state shared by the update classes: version data from the server, the download path,
 * progress, the cancel flag and the dialogs. Callers run hasUpdate first, which fetches the remote
 * version and compares version codes, then showUpdateDialog, whose message uses the fetched
 * version name. Its buttons lead to the download runnable, which writes progress and apkPath from
 * a worker thread while the handler reads them.
 */
package com.PelteRex.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppUpdater
{
	private int remoteVersionCode = -1;
	String remoteVersionName = "";
	int remoteFileSize = 0;
    /**
     * Also the folder ApkDownloader creates and saves into.
     */
    static String downloadDir = "/sdcard/zhanghangtong/";
    String apkPath;
    Dialog progressDialog;
    private Dialog finalDialog;
    boolean cancelled = false;
    int progress;
    Thread downloadThread;
    ProgressBar progressBar;
    
    final Context context;
    /**
     * A Handler built without a looper argument binds to the constructing thread's looper, so the
     * updater must be created on a thread that has one, such as the UI thread.
     */
    final Handler handler = new UpdateHandler(this);
    final Runnable downloadRunnable = new ApkDownloader(this);
    
	public AppUpdater(Context ctx) {
		
		this.context = ctx;
		
		// timeout: 10s
		System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
		System.setProperty("sun.net.client.defaultReadTimeout", "10000");
	}
    
	private static int getVersionCode(Context pContext) {
		int currentVersionCode = -1;
    	try {
			PackageManager packageManager = pContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					"com.PelteRex", 0);
			currentVersionCode = packInfo.versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return currentVersionCode;
	}
	
	private static String getVersionName(Context pContext) {
		String currentVersionName = "";
    	try {
			PackageManager packageManager = pContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					"com.PelteRex", 0);
			currentVersionName = packInfo.versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return currentVersionName;
	}
	
	/**
	 * Reads only the first response line as a JSON array and takes its first object, whose values
	 * are numeric strings, e.g. [{"verCode":"5","verName":"1.4","fileSize":"2048"}]. Any failure
	 * returns false, possibly with some fields already set.
	 */
	private boolean fetchRemoteVersion() {
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL("http://updates.example/ApkUpdateService/PelteRex/ver/ver.json");
			httpConn = (HttpURLConnection)url.openConnection();
			httpConn.setDoInput(true);
			httpConn.setDoOutput(false);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			InputStreamReader isr = new InputStreamReader(httpConn.getInputStream());
			BufferedReader reader = new BufferedReader(isr);
			String json = reader.readLine();
			JSONArray jsonArray = new JSONArray(json);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
	        remoteVersionCode = Integer.parseInt(jsonObject.getString("verCode"));
	        remoteVersionName = jsonObject.getString("verName");
	        remoteFileSize = Integer.parseInt(jsonObject.getString("fileSize"));
	        return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpConn != null)
				httpConn.disconnect();
		}
		return false;
	}    
	/**
	 * Blocks on the version request. Only a strictly greater remote code counts; if the installed
	 * package can't be found the local code is -1, so any non-negative remote code wins.
	 */
	public final boolean hasUpdate()
	{
		if (fetchRemoteVersion()) {
			int vcode = getVersionCode(context);
			if (remoteVersionCode > vcode)
				return true;
		}
		return false;
	}
	
	public final void showUpdateDialog() {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(getVersionName(context));
		sb.append("\n\r发现版本：");
		sb.append(remoteVersionName);
		sb.append("\n\r是否更新？");
		dialog.setTitle("软件版本更新");
		dialog.setMessage(sb);
		dialog.setPositiveButton("更新", new UpdateConfirmListener(this));
		dialog.setNegativeButton("以后再说", new RemindLaterListener(this));
		finalDialog = dialog.create();
		finalDialog.show();
	}
}
