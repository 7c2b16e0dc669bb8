/*
 * Runs the download's UI steps on the updater's looper. Message 1 moves the bar, 2 closes the
 * dialog and opens the package installer for the downloaded file once its signers match, and 3
 * closes the dialog and shows a failure toast.
 */
package com.PelteRex.update;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

final class UpdateHandler extends Handler {

	final AppUpdater updater;
	
	UpdateHandler(AppUpdater updater) {
		super();
		this.updater = updater;
	}
	
	/**
	 * Accepts the archive only if it parses, names the same package and is signed by exactly the
	 * same set of certificates as the installed app; the order of signers doesn't matter since
	 * both sides become sets.
	 */
	private boolean hasMatchingSignature(File apkfile) {
		PackageManager pm = updater.context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !"com.PelteRex".equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo("com.PelteRex",
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (NameNotFoundException e) {
			return false;
		}
	}
	
	public final void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 1:
			updater.progressBar.setProgress(updater.progress);
			break;
		case 2:
			updater.progressDialog.dismiss();
			File apkfile = new File(updater.apkPath);  
			if (!apkfile.exists()) {  
			    return;  
			}  
			// A mismatched file is deleted so it is never handed to the installer.
			if (!hasMatchingSignature(apkfile)) {
				apkfile.delete();
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);  
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),  
			        "application/vnd.android.package-archive");  
			updater.context.startActivity(i);
			break;
		case 3:
			updater.progressDialog.dismiss();
			Toast.makeText(updater.context, "下载更新失败", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

}
