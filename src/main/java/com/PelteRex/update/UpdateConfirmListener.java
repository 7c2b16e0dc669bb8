/*
 * On confirming the update, replaces the offer with a progress dialog holding a bar and a cancel
 * button, then starts the download on a new thread.
 */
package com.PelteRex.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.PelteRex.R;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {

	final AppUpdater updater;
	
	UpdateConfirmListener(AppUpdater updater) {
		this.updater = updater;
	}
	
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
		AlertDialog.Builder b = new AlertDialog.Builder(updater.context);
		b.setTitle("软件版本更新");
		View v = LayoutInflater.from(updater.context).inflate(R.layout.progress, null);
		updater.progressBar = (ProgressBar)v.findViewById(R.id.progress);
		b.setView(v);
		b.setNegativeButton("取消", new CancelDownloadListener(updater));
		// Both dialog and bar are stored before the thread starts because the handler's progress,
		// finish and failure messages use them.
		updater.progressDialog = b.create();
		updater.progressDialog.show();
		
        updater.downloadThread = new Thread(updater.downloadRunnable);
        updater.downloadThread.start();
	}

}
