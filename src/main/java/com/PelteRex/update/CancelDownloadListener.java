/*
 * Handles the cancel button of the download dialog: closes the dialog and sets the flag the
 * download loop checks after each write.
 */
package com.PelteRex.update;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {

	final AppUpdater updater;
	
	CancelDownloadListener(AppUpdater updater) {
		this.updater = updater;
	}
	
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
		updater.cancelled = true;
	}

}
