/*
 * Positive button of main's exit dialog. It closes the dialog, then kills the app's own process,
 * which ends all of its activities and threads at once.
 */
package com.PelteRex;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	final main activity;
    ExitConfirmListener(main paramActivity)
    {
    	this.activity = paramActivity;
    }
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    	paramDialogInterface.dismiss();
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
}
