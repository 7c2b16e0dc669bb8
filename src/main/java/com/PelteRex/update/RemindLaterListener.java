/*
 * Only closes the update offer; no state changes, so a later hasUpdate and showUpdateDialog can
 * offer it again.
 */
package com.PelteRex.update;

import android.content.DialogInterface;

final class RemindLaterListener implements DialogInterface.OnClickListener {

	final AppUpdater updater;
	
	RemindLaterListener(AppUpdater updater) {
		this.updater = updater;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
