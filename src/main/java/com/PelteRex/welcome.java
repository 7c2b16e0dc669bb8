/*
 * Splash screen that shows the welcome layout and, two seconds later, runs
 * WelcomeNavigationRunnable with this activity.
 */
package com.PelteRex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class welcome extends Activity {
	private Handler handler  = new Handler();

	Runnable launchTask = new WelcomeNavigationRunnable(this);
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        this.setTitle("欢迎使用");
        handler.postDelayed(launchTask, 2000);
        // Clearing the field leaves the already posted task queued.
        handler = null; 
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.gc();
    }
}
