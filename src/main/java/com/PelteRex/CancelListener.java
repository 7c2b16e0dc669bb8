/*
 * Negative button of main's exit dialog; a click only closes the dialog, so the app keeps running.
 */
package com.PelteRex;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener
{
	final main activity;
    CancelListener(main paramActivity)
    {
    	this.activity = paramActivity;
    }
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    	paramDialogInterface.dismiss();
    }
}
