/*
 * Starts a line search. It trims the input into main.lineName and GlobalValue, clears both result
 * flags, and shows a spinner dialog. It then hands the query to a SearchThread.
 */
package com.PelteRex;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

final class SearchClickListener implements View.OnClickListener
{
	final main activity;
	SearchClickListener(main paramActivity)
	{
		this.activity = paramActivity;
	}
	
	@Override
	public final void onClick(View paramView)
	{
		this.activity.searchButton.setClickable(false);
		this.activity.noResult = false;
		this.activity.lineInput = ((EditText)this.activity.findViewById(R.id.editText1));
	 	this.activity.lineName = this.activity.lineInput.getText().toString().trim();
	 	((GlobalValue)this.activity.getApplication()).setLineId(this.activity.lineName);	
	 	this.activity.searchButton.setClickable(true);	 	
	 	try
	 	{
	 		this.activity.noResult = false;
	 		this.activity.networkError = false;
			this.activity.progressDialog = new ProgressDialog(this.activity);
			this.activity.progressDialog.setTitle("正在处理数据...");
			this.activity.progressDialog.setMessage("请稍后...");
			this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.activity.progressDialog.setMax(100);
			this.activity.progressDialog.show();
			// This must come before the thread starts, because SearchThread posts to whatever
			// main.handler holds, and onCreate left the update-check handler there.
			this.activity.handler = new LineResultHandler(this.activity);
	 		new SearchThread(this).start();
		}
	 	catch (Exception ex)
	 	{
	 		
		}
	 }
}
